/*
 * Lists the player's themes; each ThemeBean pairs an int id with an availability flag, and the
 * list starts empty when the reply has none.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class AvailableThemeResult {
    /**
     * Each theme's id is its index in MainPageV4Activity.themes.
     */
    private ArrayList<ThemeBean> themes = new ArrayList<>();

    public final ArrayList<ThemeBean> getThemes() {
        return this.themes;
    }

    public static final class ThemeBean {
        private int id;
        private boolean available;

        public final int getId() {
            return this.id;
        }

        public final boolean getAvailable() {
            return this.available;
        }
    }
}
