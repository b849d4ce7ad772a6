package album.core.model;

import album.core.DrawableIds;

import java.util.Locale;

/**
 * Album settings. The locale given to setLocale overrides the album's resources only while the
 * album is enabled; the paths are the app's storage, set when the album opens.
 */
public class AlbumConfig {

    public static final int localSpanCount = 4;
    public static final int remoteSpanCount = 4;
    public static final int emptyImageRes = DrawableIds.EMPTY;

    public static Locale locale;
    public static String videoPath;
    public static String photoPath;

    private static final AlbumConfig instance = new AlbumConfig();
    private Locale configuredLocale;
    private boolean enabled;

    public static AlbumConfig getInstance() {
        return instance;
    }

    public AlbumConfig setLocale(Locale locale) {
        configuredLocale = locale;
        if (enabled) {
            AlbumConfig.locale = locale;
        }
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        locale = enabled ? configuredLocale : null;
    }
}
