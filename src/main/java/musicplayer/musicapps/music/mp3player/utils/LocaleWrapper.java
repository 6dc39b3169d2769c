package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Gives a screen the language stored in AppPreferences.getLanguage: -1 (none chosen) follows the
 * system, 0 and up index LANGUAGES. Used from attachBaseContext, so resources load in that
 * language.
 */
public final class LocaleWrapper {

    /** Language tags in the order of the stored index. */
    private static final String[] LANGUAGES = {
            "en", "zh-CN", "zh-TW", "es", "pt", "fr", "de", "it", "ru", "ar", "hi", "in", "ja",
            "ko", "th", "tr", "vi"};

    private LocaleWrapper() {
    }

    /** The locale for a stored index, or null for -1 and any index outside the list. */
    private static Locale getLocale(int language) {
        if (language < 0 || language >= LANGUAGES.length) {
            return null;
        }
        String[] parts = LANGUAGES[language].split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The context itself when no language applies, else a context with that locale. */
    public static Context wrap(Context context, int language) {
        Locale locale = getLocale(language);
        if (locale == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
