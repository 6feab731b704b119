/*
 * Holds a menu entry's title, count, sort order and enabled flag, all set only in the constructor
 * and exposed through getters.
 */
package app.fennetia.sdk.model;

public class MenuItem {
    private String title;
    private int count;
    private int sortOrder;
    private boolean enabled;

    /**
     * The constructor takes sortOrder first, then count, title and enabled, which is not the order
     * in which the fields are declared.
     */
    public MenuItem(int sortOrder, int count, String title, boolean enabled ) {
        this.sortOrder = sortOrder;
        this.count = count;
        this.title = title;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
