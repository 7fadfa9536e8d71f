package app.speaker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;

/**
 * The 7604's channel-mode choice (4/2-way, 2-way, 3-way): sets the balance's channel mode, then
 * hands the click to the screen, which redraws and sends the mode.
 */
public class ChannelModeDialog implements View.OnClickListener {
    private static final int[] BUTTON_IDS = {R.id.bt_42way, R.id.bt_2way, R.id.bt_3way};
    private static final int[] TITLES = {R.string.eq_42way, R.string.eq_2way, R.string.eq_3way};
    private final Context context;
    private final View.OnClickListener listener;
    private AlertDialog dialog;

    public ChannelModeDialog(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                Button button = new Button(context);
                button.setId(BUTTON_IDS[i]);
                button.setText(TITLES[i]);
                button.setOnClickListener(this);
                buttons.addView(button);
            }
            dialog = new AlertDialog.Builder(context).setView(buttons).create();
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (v.getId() == BUTTON_IDS[i]) {
                DeviceManager.getSettings().getFieldSettings().setChannelMode(i);
            }
        }
        dialog.dismiss();
        listener.onClick(v);
    }
}
