package jp.co.melsavex.cocorostamp;

/**
 * One settings row built from an "id:text" entry of the menu array. A category row is a header
 * without an arrow; key is the id passed to SettingsActivity.toOptionPage.
 */
public class SettingsItem {
    private final boolean category;
    private final int key;
    private final String title;

    public SettingsItem(boolean category, int key, String title) {
        this.category = category;
        this.key = key;
        this.title = title;
    }

    public int getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCategory() {
        return category;
    }
}
