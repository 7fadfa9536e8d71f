package app.speaker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;

/**
 * The 7604's three user presets (User1..User3, presets 8..10): selects the preset, then hands the
 * click to the screen, which sends it.
 */
public class UserModeDialog implements View.OnClickListener {
    private static final int[] BUTTON_IDS = {R.id.bt_user1, R.id.bt_user2, R.id.bt_user3};
    private static final int FIRST_USER_PRESET = 8;
    private final Context context;
    private final View.OnClickListener listener;
    private AlertDialog dialog;

    public UserModeDialog(Context context, View.OnClickListener listener) {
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
                button.setText("User" + (i + 1));
                button.setAllCaps(false);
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
                DeviceManager.getSettings().selectPreset(FIRST_USER_PRESET + i);
            }
        }
        dialog.dismiss();
        listener.onClick(v);
    }
}
