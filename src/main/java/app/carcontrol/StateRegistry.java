package app.carcontrol;

/**
 * The last status frame ('B' type 1) the remote screen has taken from the head unit, so a new frame
 * only refreshes what changed; -1 until the first frame arrives. The tone page also reads its
 * limits from here (tone lock, tone and balance maximum, fader mode).
 */
public class StateRegistry {

    /**
     * Created eagerly, so every caller shares the same last frame.
     */
    private static final StateRegistry instance = new StateRegistry();

    /** Status byte 3: fader/loudness enabled. */
    private int lastCommand;
    /** Status byte 4: maximum volume. */
    private int commandStep;
    /** Status byte 5: balance/fader maximum. */
    private int balanceLevel;
    /** Status byte 6: volume. */
    private int volumeLevel;
    /** Status byte 7: fade. */
    private int fadeLevel;
    /** Status bytes 8, 9, 10 and 11 in this order: the bass, balance, treble and fader bars. */
    private int trebleLevel;
    private int bassLevel;
    private int loudnessLevel;
    private int subLevel;
    /** Status byte 12: tone lock. */
    private int eqPreset;
    /** Status byte 13: bass/treble maximum. */
    private int gainLevel;

    private StateRegistry() {
        // Every field starts at -1, which no unsigned status byte equals, so the first frame
        // differs in every field.
        clear();
    }

    public static StateRegistry getInstance() {
        return instance;
    }

    /** Forgets the last frame, so the next one refreshes every view. */
    public void clear() {
        // These two statements cover all eleven fields. A new field left out here keeps its old
        // value across clear().
        lastCommand = commandStep = balanceLevel = volumeLevel = fadeLevel = -1;
        trebleLevel = bassLevel = loudnessLevel = subLevel = eqPreset = gainLevel = -1;
    }

    public void setLastCommand(int lastCommand) {
        this.lastCommand = lastCommand;
    }

    public int getCommandStep() {
        return commandStep;
    }

    public void setCommandStep(int commandStep) {
        this.commandStep = commandStep;
    }

    public int getBalanceLevel() {
        return balanceLevel;
    }

    public void setBalanceLevel(int balanceLevel) {
        this.balanceLevel = balanceLevel;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public void setFadeLevel(int fadeLevel) {
        this.fadeLevel = fadeLevel;
    }

    public int getTrebleLevel() {
        return trebleLevel;
    }

    public void setTrebleLevel(int trebleLevel) {
        this.trebleLevel = trebleLevel;
    }

    public int getBassLevel() {
        return bassLevel;
    }

    public void setBassLevel(int bassLevel) {
        this.bassLevel = bassLevel;
    }

    public int getLoudnessLevel() {
        return loudnessLevel;
    }

    public void setLoudnessLevel(int loudnessLevel) {
        this.loudnessLevel = loudnessLevel;
    }

    public int getSubLevel() {
        return subLevel;
    }

    public void setSubLevel(int subLevel) {
        this.subLevel = subLevel;
    }

    public int getEqPreset() {
        return eqPreset;
    }

    public void setEqPreset(int eqPreset) {
        this.eqPreset = eqPreset;
    }

    public int getGainLevel() {
        return gainLevel;
    }

    public void setGainLevel(int gainLevel) {
        this.gainLevel = gainLevel;
    }

    /** The tone page's view: tone lock (0 = bass and treble adjustable). */
    public int getToneMode() {
        // This reads the same field as getEqPreset (status byte 12). Setting one name changes the
        // other.
        return eqPreset;
    }

    /** Bass/treble maximum. */
    public int getToneMax() {
        // Same field as getGainLevel (status byte 13).
        return gainLevel;
    }

    /** Balance/fader maximum. */
    public int getBalanceMax() {
        // Same field as getBalanceLevel (status byte 5).
        return balanceLevel;
    }

    /** 1 when the fader (and loudness key) is enabled. */
    public int getFaderMode() {
        // Same field as setLastCommand (status byte 3). Before the first frame it is -1, not 1, so
        // the fader counts as disabled.
        return lastCommand;
    }
}
