/*
 * Builds one row of steppers per entry in NAMES inside the given container, then loads the
 * SpeakDelays of the current channel mode and fills every text from it. Every button shares this
 * object's onClick and carries an int[] tag {speaker index, action}: 0/1 are volume down/up, 2/3
 * are delay down/up and 4 toggles phase. A click edits that speaker's SpeakDelayData in place and
 * redraws all rows. It queues the speaker's command only when the edit reports a change. The
 * delays field is null until refresh runs, so the constructor calls it before any button can be
 * tapped.
 */
package app.speaker;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.MediaPlaybackManager;

import app.eq.DeviceManager;
import app.hlp.SpeakDelays;

/**
 * The delay panel of the Fy units: one row per speaker of the current channel mode with its
 * volume, delay and phase, each stepped with buttons and sent as that speaker's SpeakDelays
 * command.
 */
public class SpeakerSettingsView implements View.OnClickListener {
    /**
     * The six names fix the row count, so getSpeakData is asked only for indices 0 to 5.
     */
    private static final String[] NAMES = {"FL", "FR", "RL", "RR", "SUB-L", "SUB-R"};
    private final TextView[] volumeTexts = new TextView[NAMES.length];
    private final TextView[] delayTexts = new TextView[NAMES.length];
    private final Button[] phaseButtons = new Button[NAMES.length];
    private SpeakDelays delays;

    public SpeakerSettingsView(LinearLayout container, Context context) {
        container.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < NAMES.length; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView name = new TextView(context);
            name.setText(NAMES[i]);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Action 0 gives the volume buttons tags 0 and 1, and action 2 gives the delay buttons
            // 2 and 3; for example, speaker 3's delay "+" carries {3, 3}.
            volumeTexts[i] = addStepper(row, context, i, 0);
            delayTexts[i] = addStepper(row, context, i, 2);
            phaseButtons[i] = narrowButton(context);
            // Action 4 matches no volume or delay case and falls to onClick's default branch, the
            // phase toggle.
            phaseButtons[i].setTag(new int[]{i, 4});
            phaseButtons[i].setOnClickListener(this);
            row.addView(phaseButtons[i]);
            container.addView(row);
        }
        refresh();
    }

    /** A button as narrow as its text, so that a row's name and five buttons fit a phone's width. */
    private static Button narrowButton(Context context) {
        Button button = new Button(context);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        return button;
    }

    /** "-", value, "+": the buttons' tags are {speaker, action}, action+1 for "+". */
    private TextView addStepper(LinearLayout row, Context context, int speaker, int action) {
        Button minus = narrowButton(context);
        minus.setText("-");
        minus.setTag(new int[]{speaker, action});
        minus.setOnClickListener(this);
        TextView value = new TextView(context);
        Button plus = narrowButton(context);
        plus.setText("+");
        plus.setTag(new int[]{speaker, action + 1});
        plus.setOnClickListener(this);
        row.addView(minus);
        row.addView(value);
        row.addView(plus);
        return value;
    }

    /** Takes the speakers of the current channel mode and draws them. */
    public void refresh() {
        // The field is replaced rather than edited, so taps after a channel-mode change edit the
        // new mode's data.
        delays = DeviceManager.getSettings().getDspData().getSpeakDelays(DeviceManager.getSettings().getFieldSettings().getChannelMode());
        update();
    }

    public void update() {
        for (int i = 0; i < NAMES.length; i++) {
            SpeakDelays.SpeakDelayData data = delays.getSpeakData(i);
            volumeTexts[i].setText("" + data.getVolume());
            delayTexts[i].setText("" + data.getDelay());
            // Only a parse value of 1 shows 180°; any other value shows 0°.
            phaseButtons[i].setText(data.getParse() == 1 ? "180°" : "0°");
        }
    }

    public void reset() {
        refresh();
    }

    @Override
    public void onClick(View v) {
        int[] tag = (int[]) v.getTag();
        SpeakDelays.SpeakDelayData data = delays.getSpeakData(tag[0]);
        boolean changed;
        switch (tag[1]) {
            case 0:
            case 1:
                // Whether a command is sent depends on the boolean that the adjust call returns.
                changed = data.adjustVolume(tag[1] == 1);
                break;
            case 2:
            case 3:
                changed = data.adjustDelay(tag[1] == 3);
                break;
            default:
                data.toggleParse();
                // A phase toggle always counts as a change, so it is always sent.
                changed = true;
                break;
        }
        // Redraws even when nothing changed, so the texts always match the data.
        update();
        if (changed) {
            // Queues a clone of what buildSendCmd returned rather than the returned object itself.
            MediaPlaybackManager.enqueueDelayed(delays.buildSendCmd(tag[0]).clone());
        }
    }
}
