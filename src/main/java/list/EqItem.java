package list;

/** One grid or menu item: its label, its icon and the icon shown while it is selected. */
public class EqItem {

    /**
     * All three are resource ids, stored as given and never changed after construction.
     */
    private final int textRes;
    private final int iconRes;
    private final int selectedIconRes;

    public EqItem(int textRes, int iconRes, int selectedIconRes) {
        this.textRes = textRes;
        this.iconRes = iconRes;
        this.selectedIconRes = selectedIconRes;
    }

    /**
     * getName returns this same value.
     */
    public int getTextRes() {
        return textRes;
    }

    /** The label's string resource. */
    public int getName() {
        return textRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }
}
