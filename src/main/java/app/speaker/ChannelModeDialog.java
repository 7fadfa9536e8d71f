package app.speaker;

import android.content.Context;
import android.view.View;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;

/**
 * The 7604's channel-mode choice (4/2-way, 2-way, 3-way): sets the balance's channel mode, then
 * hands the click to the screen, which redraws and sends the mode.
 */
public class ChannelModeDialog extends ButtonChoiceDialog {
    /**
     * Indexed by button position, in the same order as the button ids passed to super.
     */
    private static final int[] TITLES = {R.string.eq_42way, R.string.eq_2way, R.string.eq_3way};

    public ChannelModeDialog(Context context, View.OnClickListener listener) {
        super(context, listener, new int[] {R.id.bt_42way, R.id.bt_2way, R.id.bt_3way});
    }

    @Override
    protected CharSequence title(int index) {
        return context.getString(TITLES[index]);
    }

    @Override
    protected void choose(int index) {
        // The button index is stored as the channel mode: 0 is 4/2-way, 1 is 2-way, 2 is 3-way.
        DeviceManager.getSettings().getFieldSettings().setChannelMode(index);
    }
}
