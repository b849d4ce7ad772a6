/*
 * Besides the fixed grid spans and empty image, the album reads two static values from here,
 * locale and storagePath.
 */
package album.core.model;

import album.core.DrawableIds;

import java.util.Locale;

/**
 * Album settings. The locale given to setLocale overrides the album's resources once the album is
 * enabled; storagePath is the app's storage (photos and videos), set when the album opens.
 */
public class AlbumConfig {

    public static final int localSpanCount = 4;
    public static final int remoteSpanCount = 4;
    public static final int emptyImageRes = DrawableIds.EMPTY;

    public static Locale locale;
    public static String storagePath;

    private static final AlbumConfig instance = new AlbumConfig();
    private Locale configuredLocale;

    public static AlbumConfig getInstance() {
        return instance;
    }

    public AlbumConfig setLocale(Locale locale) {
        configuredLocale = locale;
        return this;
    }

    /**
     * setLocale only stores the locale; enabling copies it to the static field and disabling
     * clears it. For example, setLocale(Locale.GERMAN).setEnabled(true) gives locale GERMAN until
     * setEnabled(false).
     */
    public void setEnabled(boolean enabled) {
        locale = enabled ? configuredLocale : null;
    }
}
