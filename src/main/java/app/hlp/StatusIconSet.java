package app.hlp;

/**
 * One learnable steering-wheel key of the key-learning screen: its index, label, icons and the
 * learn frames ('Z' 'M', answered by type-13 frames: 00 key = key learnt, 01 01 = keys cleared,
 * 01 00 = keys stored).
 */
public class StatusIconSet {
    private int keyIndex;
    private int labelRes;
    /** Icon per state: 0 resting, 1 selected for learning, 2 learnt (shown while resting). */
    private int[] iconRes;
    /**
     * 0 or 1 only; state 2 is never stored but derived from learnt.
     */
    private int currentIndex = 0;
    private boolean learnt = false;

    public StatusIconSet(int keyIndex, int labelRes, int iconRes, int selectedIconRes, int learntIconRes) {
        this.keyIndex = keyIndex;
        this.labelRes = labelRes;
        this.iconRes = new int[]{iconRes, selectedIconRes, learntIconRes};
    }

    /** Key index, equal to the key's position in the list and to byte 4 of the replies. */
    public int getKeyIndex() {
        return keyIndex;
    }

    /** String resource id of the key label. */
    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        // A learnt key at rest shows its learnt icon; while selected it shows the selected icon
        // even when learnt.
        return iconRes[currentIndex == 0 && learnt ? 2 : currentIndex];
    }

    /** The unit learnt this key (type-13 reply 00 key), which ends its selection; or cleared it. */
    public void setLearnt(boolean learnt) {
        // Clearing keeps any selection; only learning drops it.
        this.learnt = learnt;
        if (learnt) {
            currentIndex = 0;
        }
    }

    public void setCurrentIndex(int index) {
        // Index 2 is refused, so the learnt icon comes only from setLearnt.
        if (index >= 0 && index < 2) {
            currentIndex = index;
        }
    }

    /** Puts the key back to its resting (or learnt) icon when another key is selected. */
    public void clearSelection() {
        currentIndex = 0;
    }

    /** Starts learning this key. */
    public byte[] getStatusPacket() {
        // A new array each call; the cast keeps only the low 8 bits of keyIndex.
        return new byte[]{0x5A, 0x4D, 0x00, (byte) keyIndex};
    }

    /** Enters learn mode; the unit clears its learnt keys. */
    public byte[] getModeOnPacket() {
        return new byte[]{0x5A, 0x4D, 0x01, 0x01};
    }

    /** Leaves learn mode; the unit stores the learnt keys. */
    public byte[] getModeOffPacket() {
        return new byte[]{0x5A, 0x4D, 0x01, 0x00};
    }
}
