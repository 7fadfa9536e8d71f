package app.speaker;

import android.content.Context;
import android.view.View;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;

/**
 * The 7604's three user presets (User1..User3, presets 8..10): selects the preset, then hands the
 * click to the screen, which sends it.
 */
public class UserModeDialog extends ButtonChoiceDialog {
    /**
     * Button index 0..2 maps to presets 8..10.
     */
    private static final int FIRST_USER_PRESET = 8;

    public UserModeDialog(Context context, View.OnClickListener listener) {
        super(context, listener, new int[] {R.id.bt_user1, R.id.bt_user2, R.id.bt_user3});
    }

    @Override
    protected CharSequence title(int index) {
        // Titles count from 1, so index 0 is "User1".
        return "User" + (index + 1);
    }

    @Override
    protected void choose(int index) {
        // For example, the third button (index 2) selects preset 10.
        DeviceManager.getSettings().selectPreset(FIRST_USER_PRESET + index);
    }
}
