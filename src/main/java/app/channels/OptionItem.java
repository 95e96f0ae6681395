/*
 * Holds one dialog option's title and icon resource id, both fixed at construction; MainActivity
 * builds lists of these for its choice dialogs.
 */
package app.channels;

/**
 * One row of a dialog built on DialogListAdapter: a title and an icon.
 */
public class OptionItem {

    private final String title;
    private final int iconResId;

    public OptionItem(String title, int iconResId) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
