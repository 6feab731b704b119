/*
 * Holds one theme's settings, set only by the constructor: four colors in a fixed-size array, an
 * accent color, a text color, a name and a style index. Getters read them back, and no setters
 * exist.
 */
package app.fennetia.sdk;

public final class ThemeColors {

    private int[] colors = new int[4];
    private int accentColor;
    private int textColor;
    private String themeName = "";
    private int styleIndex;


    public ThemeColors(int color1, int color2, int color3, int color4, int accentColor, int textColor, int color5, int color6, int color7, String themeName, int style) {
        this.colors[0] = color1;
        this.colors[1] = color2;
        this.colors[2] = color3;
        this.colors[3] = color4;
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.themeName = themeName;
        this.styleIndex = style;
    }


    public int getAccentColor() {
        return accentColor;
    }


    public int getTextColor() {
        return textColor;
    }


    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * Returns the backing array itself, so a caller that writes into it changes this theme's
     * colors.
     */
    public int[] getColors() {
        return colors;
    }


    public String getThemeName() {
        return themeName;
    }

}
