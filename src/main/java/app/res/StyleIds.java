/*
 * Holds the app theme's style resource id as a literal int constant.
 */
package app.res;

public final class StyleIds {
    public static final int APP_THEME = 2131689634;
}
