package app.hlp;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;
import com.fensaro.rotate.rotate.view.VerticalSeekBar;

/**
 * The sound effects of a crossover unit (AP3768EQActivity's surround panel and crossover filter
 * icons): compressor with the loudness and surround switches, two sub-bass outputs with their
 * switches, and the crossover filter type. It draws the views the screen binds and builds the
 * commands; the code names no bytes for them, so items 0B (compressor, loudness, surround),
 * 0C (sub-bass) and 0D (filter) are this app's and the head-unit stand-in's choice.
 */
public class SoundEffect {
    private int compressor = 0;
    private int loudness = 0;
    private int surround = 0;
    private int subBass1 = 0;
    private int subBass2 = 0;
    private int subBass1On = 0;
    private int subBass2On = 0;
    private int filterIndex = 0;
    /**
     * Templates with the item in byte 2; the middle bytes are refilled on each call and the last
     * byte stays 0.
     */
    private byte[] compressorCommand = {90, 70, 11, 0, 0, 0, 0};
    private byte[] subBassCommand = {90, 70, 12, 0, 0, 0, 0, 0};
    private byte[] filterCommand = {90, 70, 13, 0, 0};
    private TextView compressorText, subBass1Text, subBass2Text;
    private ImageView surroundSwitch, loudnessSwitch, subBass1Switch, subBass2Switch;
    private VerticalSeekBar subBass1Bar, subBass2Bar;

    /** A new layout of the screen: the views of the previous one are dropped until bound again. */
    public void attach(Activity activity) {
        // Nothing is drawn after this until a bind call supplies new views, which then shows the
        // kept values.
        compressorText = subBass1Text = subBass2Text = null;
        surroundSwitch = loudnessSwitch = subBass1Switch = subBass2Switch = null;
        subBass1Bar = subBass2Bar = null;
    }

    public void bindLoudnessViews(TextView compressorText, ImageView surroundSwitch, ImageView loudnessSwitch) {
        this.compressorText = compressorText;
        this.surroundSwitch = surroundSwitch;
        this.loudnessSwitch = loudnessSwitch;
        // Draws at once, so a rebuilt layout shows the state kept across layouts.
        drawLoudness();
    }

    public void bindSubBassViews(TextView subBass1Text, TextView subBass2Text, ImageView subBass1Switch,
                                 ImageView subBass2Switch, VerticalSeekBar subBass1Bar, VerticalSeekBar subBass2Bar) {
        this.subBass1Text = subBass1Text;
        this.subBass2Text = subBass2Text;
        this.subBass1Switch = subBass1Switch;
        this.subBass2Switch = subBass2Switch;
        this.subBass1Bar = subBass1Bar;
        this.subBass2Bar = subBass2Bar;
        drawSubBass();
    }

    public int getCompressor() {
        return compressor;
    }

    public void setCompressor(int compressor) {
        this.compressor = compressor;
        drawLoudness();
    }

    public int getSubBass1() {
        return subBass1;
    }

    public void setSubBass1(int subBass1) {
        this.subBass1 = subBass1;
        drawSubBass();
    }

    public int getSubBass2() {
        return subBass2;
    }

    public void setSubBass2(int subBass2) {
        this.subBass2 = subBass2;
        drawSubBass();
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void toggleLoudness() {
        // Flips between 0 and 1; the switches start at 0 and change only here, so they hold no
        // other value.
        loudness = 1 - loudness;
        drawLoudness();
    }

    public void toggleSurround() {
        surround = 1 - surround;
        drawLoudness();
    }

    public void toggleSubBass1() {
        subBass1On = 1 - subBass1On;
        drawSubBass();
    }

    public void toggleSubBass2() {
        subBass2On = 1 - subBass2On;
        drawSubBass();
    }

    /** 5A 46 0B compressor loudness surround 00 */
    public byte[] getCompressorCommand() {
        // Every call refills and returns the same array, so a later call overwrites what an
        // earlier caller holds. The cast keeps only the low 8 bits: 300 becomes 44.
        compressorCommand[3] = (byte) compressor;
        compressorCommand[4] = (byte) loudness;
        compressorCommand[5] = (byte) surround;
        return compressorCommand;
    }

    /** 5A 46 0C sub1 sub2 sub1-switch sub2-switch 00 */
    public byte[] getSubBassCommand() {
        // Both levels come first, then both switches.
        subBassCommand[3] = (byte) subBass1;
        subBassCommand[4] = (byte) subBass2;
        subBassCommand[5] = (byte) subBass1On;
        subBassCommand[6] = (byte) subBass2On;
        return subBassCommand;
    }

    /** 5A 46 0D filter 00 */
    public byte[] getFilterCommand() {
        filterCommand[3] = (byte) filterIndex;
        return filterCommand;
    }

    private void drawLoudness() {
        // compressorText stands for all three loudness views, since bindLoudnessViews sets them
        // together.
        if (compressorText != null) {
            compressorText.setText("" + compressor);
            surroundSwitch.setImageResource(surround == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
            loudnessSwitch.setImageResource(loudness == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
        }
    }

    private void drawSubBass() {
        // subBass1Text likewise stands for all six sub-bass views.
        if (subBass1Text != null) {
            subBass1Text.setText("" + subBass1);
            subBass2Text.setText("" + subBass2);
            subBass1Switch.setImageResource(subBass1On == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
            subBass2Switch.setImageResource(subBass2On == 1 ? R.mipmap.switch_on : R.mipmap.switch_off);
            // A bar can be moved only while its output is switched on.
            subBass1Bar.setEnabled(subBass1On == 1);
            subBass2Bar.setEnabled(subBass2On == 1);
        }
    }
}
