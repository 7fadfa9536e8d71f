/*
 * Collects either a whole-number frequency through a digit keypad or a value from a vertical seek
 * bar inside one reusable AlertDialog. The choice goes to an OnValueSelectedListener together with
 * the mode and caller id given to show. On its first call, show builds the views and a single
 * click listener, and later calls reuse them. Each call clears the typed input, switches the
 * visible panel by mode and ends with updateKeypad. updateKeypad enables only the digits that can
 * still lead to a value within [minFreq, maxFreq], and enables OK when the typed value is already
 * inside that range; moving the seek bar also enables OK.
 */
package com.fensaro.rotate.rotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

import app.hlp.EqData;
import log.AppLog;

public class FrequencyKeypadDialog {

	private Context context;
	/**
	 * Null until the first show call fills it from the inflated layout, indexed by digit.
	 */
	private Button[] digitButtons = new Button[10];
	/**
	 * Position i holds the view id of the key for digit i; onDigitClicked relies on this order to
	 * turn a click into a digit.
	 */
	private static final int[] BUTTON_IDS = new int[] {
		R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, 
		R.id.bt_5, R.id.bt_6, R.id.bt_7, R.id.bt_8, R.id.bt_9 };
	protected Button okButton;
	protected Button cancelButton;
	private ImageView delButton;
	/**
	 * Digits typed so far, with no length limit of its own; only the disabling of keys keeps it
	 * near the range. Created once and cleared by each show.
	 */
	private StringBuffer input;
	public AlertDialog dialog;
	private AlertDialog.Builder builder;
	/**
	 * Default bounds, which show applies again whenever mode is 1.
	 */
	private final int CONST_MIN_FREQ = 20;
	private final int CONST_MAX_FREQ = 20 * 1000;

	private LinearLayout layFc;
	private LinearLayout layFcNum1;
	private LinearLayout layFcNum2;
	private LinearLayout layQ;

	private int minFreq = CONST_MIN_FREQ;
	private int maxFreq = CONST_MAX_FREQ;
	
	/**
	 * Decimal lengths of minFreq and maxFreq, set only by setRange; they stay 0 until it is
	 * called, e.g. 2 and 5 for the range 20 to 20000.
	 */
	private int minDigits;
	private int maxDigits;
	private TextView freqText;
	private TextView eqText;

	private VerticalSeekBar eqSeekBar;
	private View.OnClickListener keyListener;
	private OnValueSelectedListener listener;
	private int callerId;
	/**
	 * -1 means nothing chosen; show and Cancel reset both to -1.
	 */
	private int selectedFreq;
	private int selectedEq;
	/**
	 * Starting seek bar value in mode 0; 0 in every other mode, where OK compares the typed value
	 * against it.
	 */
	private int initialEq;

	/**
	 * 0 shows the seek bar panel; any other value shows the keypad panel.
	 */
	private int mode;

	/**
	 * Returns 0 for null, empty or unparseable text, including digit strings too long for an int,
	 * so callers treat those like an empty entry.
	 */
	private int parseValue(String freqStr) {
		int freq = 0;
		if (freqStr != null && freqStr.length() > 0) {
			try {
				freq = Integer.valueOf(freqStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return freq;
	}

	// A digit stays enabled while some completion of the input can still fall inside [minFreq, maxFreq].
	private void updateKeypad() {
		freqText.setText(this.input.toString());
		if (this.input.length() == 0) {
			digitButtons[0].setEnabled(false);
			digitButtons[1].setEnabled(true);
			digitButtons[2].setEnabled(true);
			digitButtons[3].setEnabled(true);
			digitButtons[4].setEnabled(true);
			digitButtons[5].setEnabled(true);
			digitButtons[6].setEnabled(true);
			digitButtons[7].setEnabled(true);
			digitButtons[8].setEnabled(true);
			digitButtons[9].setEnabled(true);
		}

		// For range 20..20000 and empty input: digit 0 gives 0 and is disabled; 1 has right
		// completions 10000..19999 and is enabled; 3 has right completions 30000..39999, which are
		// outside, but left completions 30..39 fit, so it stays enabled.
		for (int i = 0; i < 10; i++) {
			String next = this.input.toString() + i;
			int nextValue = parseValue(next);
			// Length comes from the parsed number, so leading zeros are not counted.
			int nextLength = ("" + nextValue).length();
			AppLog.log("next min:" + nextValue);
			if (nextValue < minFreq || nextValue > maxFreq) {
				if (nextValue == 0) {
					digitButtons[i].setEnabled(false);
					continue;
				}
				// At or above minFreq here means above maxFreq, and appending digits only makes it
				// larger, e.g. 2000 plus 1 gives 20001 against a 20000 limit.
				if (nextValue >= minFreq) {
					digitButtons[i].setEnabled(false);
					continue;
				}
				int minLeft = 0;
				int maxLeft = 0;
				{

					// Left case: pad the prefix with zeros to the length of minFreq, giving the
					// span of values of that length that share this prefix.
					int base = nextValue;
					int factor = 1;
					if (nextLength < minDigits) {
						factor = (int)Math.pow(10.0, minDigits - nextLength);
						base *= factor;
					}
		
					minLeft = base;
					maxLeft = base + factor - 1;
				}
				
				int minRight = nextValue;
				int maxRight = nextValue;
				{
					// Right case: the same span padded to the length of maxFreq; a prefix already
					// that long stands only for itself.
					int factor = 1;
					if (nextLength < maxDigits) {
						factor = (int)Math.pow(10.0, maxDigits - nextLength);
						minRight = nextValue * factor;
						maxRight = minRight + factor - 1;
					}
					else {
						maxRight = nextValue;
					}
				}

				if (maxRight <= maxFreq && maxRight >= minFreq) {
					digitButtons[i].setEnabled(true);
				} else if (minRight <= maxFreq && minRight >= minFreq) {
					digitButtons[i].setEnabled(true);
				} else if (maxLeft <= maxFreq && maxLeft >= minFreq) {
					digitButtons[i].setEnabled(true);
				} else if (minLeft <= maxFreq && minLeft >= minFreq) {
					digitButtons[i].setEnabled(true);
				} else if (Math.max(nextLength, minDigits) + 1 < maxDigits) {
					// A length between the bounds' lengths is longer than minFreq and shorter than
					// maxFreq, so any completion of that length is inside the range.
					digitButtons[i].setEnabled(true);
				} else {
					digitButtons[i].setEnabled(false);
				}
			} else {
				digitButtons[i].setEnabled(true);
			}
		}//end for
		// OK follows the typed value itself, not its possible completions.
		int value = parseValue(this.input.toString());
		if (value < this.minFreq || value > this.maxFreq) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

	/**
	 * Ids not found in BUTTON_IDS append nothing.
	 */
	private void onDigitClicked(int id) {
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (id == BUTTON_IDS[i]) {
				this.input.append("" + i);
				updateKeypad();
				break;
			}
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public FrequencyKeypadDialog(Context context) {
		this.context = context;
	}
	
	protected int getLayoutId() {
		return R.layout.fc_q_item;
	}

	public interface OnValueSelectedListener {
		public void onSelected(int mode, int callerId, int value);
	}
	
	public void setListener(OnValueSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Digit counts come from the decimal strings, so a negative bound counts its minus sign.
	 */
	public void setRange(int min, int max) {
		this.minFreq = min;
		this.maxFreq = max;
		minDigits = ("" + min).length();
		maxDigits = ("" + max).length();
	}

	/**
	 * Called once, right after the dialog is first created and before it is shown.
	 */
	protected void onDialogCreated() {
		
	}
	
	/**
	 * Mode 1 resets the range to the defaults; other modes keep whatever setRange last set.
	 */
	public void show(int mode, int initialEq, int callerId) {
		selectedFreq = -1;
		selectedEq = -1;
		this.callerId = callerId;
		
		this.mode = mode;
		if (mode == 1) {
			setRange(CONST_MIN_FREQ, CONST_MAX_FREQ);
		}
		if (mode == 0) {
			this.initialEq = initialEq;
		}
		else {
			this.initialEq = 0;
		}
		
		// Builder, listener and views are made only on the first call, so the layout is inflated
		// once and later calls reuse the same widgets.
		if (this.builder == null) {
			this.input = new StringBuffer();
			this.builder = new AlertDialog.Builder(context);
			this.keyListener = new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.bt_del:
						if (input.length() > 0) {
							input.delete(input.length() - 1, input.length());
							updateKeypad();
						}
						break;
					case R.id.bt_cancel:
						if (dialog != null) {
							dialog.dismiss();
						}
						selectedEq = -1;
						selectedFreq = -1;
						break;
					// The dialog closes before reporting. In mode 0 nothing is reported until the
					// seek bar has set selectedEq; in other modes a value equal to initialEq, e.g.
					// 0 from empty input, is not reported either.
					case R.id.bt_ok:
						if (dialog != null) {
							dialog.dismiss();
						}
						if (FrequencyKeypadDialog.this.mode == 0) {
							if (selectedEq == -1) {
								break;
							}
							if (listener != null) {
								listener.onSelected(FrequencyKeypadDialog.this.mode, FrequencyKeypadDialog.this.callerId, selectedEq);
							}
						}
						else {
							if (FrequencyKeypadDialog.this.initialEq == parseValue(input.toString())) {
								break;
							}
							else {
								selectedFreq = parseValue(input.toString());
								if (listener != null) {
									listener.onSelected(FrequencyKeypadDialog.this.mode, FrequencyKeypadDialog.this.callerId, selectedFreq);
								}
							}
						}

						break;
					default:
						onDigitClicked(v.getId());
						break;
					}
				}
			};
			LayoutInflater inflater = LayoutInflater.from(context);


			View frequencyRoot = inflater.inflate(getLayoutId(), null);
			builder.setView(frequencyRoot);

			for (int i = 0; i < BUTTON_IDS.length; i++) {
				digitButtons[i] = (Button) frequencyRoot
						.findViewById(BUTTON_IDS[i]);
				digitButtons[i].setOnClickListener(keyListener);
			}

			layFc = (LinearLayout)frequencyRoot.findViewById(R.id.lay_fc);
			layFcNum1 = (LinearLayout)frequencyRoot.findViewById(R.id.lay_fc_num1);
			layFcNum2 = (LinearLayout)frequencyRoot.findViewById(R.id.lay_fc_num2);
			layQ = (LinearLayout)frequencyRoot.findViewById(R.id.lay_q);
			
			freqText = (TextView) frequencyRoot.findViewById(R.id.tv_freq);
			cancelButton = (Button) frequencyRoot
					.findViewById(R.id.bt_cancel);
			okButton = (Button) frequencyRoot.findViewById(R.id.bt_ok);
			delButton = (ImageView) frequencyRoot.findViewById(R.id.bt_del);

			cancelButton.setOnClickListener(keyListener);
			okButton.setOnClickListener(keyListener);
			delButton.setOnClickListener(keyListener);

			eqSeekBar = (VerticalSeekBar) frequencyRoot.findViewById(R.id.vsb_eq_q);

			eqText = (TextView) frequencyRoot.findViewById(R.id.tv_eq_q);

			// Progress 0..max maps to bandCount..maxGain, because the listeners below add
			// bandCount back.
			eqSeekBar.setMax(EqData.maxGain - EqData.bandCount);

			eqSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.SeekBarListener() {

				@Override
				public void onStartTracking(VerticalSeekBar seekBar) {
				}

				@Override
				public void onStopTracking(VerticalSeekBar seekBar) {
					selectedEq = seekBar.getProgress() + EqData.bandCount;
					// Shown divided by ten, e.g. 25 shows as 2.5.
					eqText.setText("" + selectedEq/ 10f);
					okButton.setEnabled(true);
				}

				@Override
				public void onProgressChanged(VerticalSeekBar seekBar,
											  int progress, boolean fromUser) {

					// Returns early when fromUser is false, leaving selectedEq and OK untouched.
					if (fromUser == false) {
						return;
					}
					selectedEq = progress + EqData.bandCount;
					eqText.setText("" + selectedEq / 10f);
					okButton.setEnabled(true);
				}
			});

		}
		// Cleared on every show, so a reopened keypad starts empty.
		input.setLength(0);

		//mode 1 频率 0 Q
		if (this.mode != 0) {
			layFc.setVisibility(View.VISIBLE);
			layFcNum2.setVisibility(View.VISIBLE);
			layFcNum1.setVisibility(View.VISIBLE);
			layQ.setVisibility(View.GONE);

			input.setLength(0);
		}
		else {
			layFc.setVisibility(View.GONE);
			layFcNum2.setVisibility(View.GONE);
			layFcNum1.setVisibility(View.GONE);
			layQ.setVisibility(View.VISIBLE);

			// Inverse of the progress mapping, so the bar starts at initialEq.
			eqSeekBar.setProgress(initialEq - EqData.bandCount);
			eqText.setText("" + (initialEq / 10f));
		}

		if (dialog == null) {
			dialog = builder.create();
			onDialogCreated();
		}
		dialog.show();
		// Runs after show so the keys and OK match the cleared input; in mode 0, empty input
		// parses to 0, below a positive minFreq, so OK stays disabled until the seek bar is moved.
		updateKeypad();
	}

	
}
