package musicplayer.musicapps.music.mp3player.model;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.afollestad.appthemeengine.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

/**
 * The current theme and its colours. The theme is the value stored as the theme of the current
 * App Theme Engine key (Config.theme): 0 is a custom background picture, 1 to 7 are the preset
 * background pictures (4 to 7 are premium), any other value is a plain colour theme of that
 * colour. Colours come from the key's Config values.
 */
public final class ThemeUtils {

    private static final int CUSTOM = 0;
    private static final int FIRST_PRESET = 1;
    private static final int LAST_PRESET = 7;
    private static final int FIRST_PREMIUM = 4;

    /** The main colour of presets 1 to 7 (index 0 is unused). */
    private static final int[] PRESET_COLORS = {
            0, 0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFAB47BC, 0xFFFB8C00, 0xFF1E88E5, 0xFF43A047};

    /** The bar and button background of presets 1 to 7 (index 0 is unused). */
    private static final int[] PRESET_BACKGROUNDS = {0, R.color.bottom_player_theme_bg1,
            R.color.bottom_player_theme_bg2, R.color.bottom_player_theme_bg3,
            R.color.bottom_player_theme_bg4, R.color.bottom_player_theme_bg5,
            R.color.bottom_player_theme_bg6, R.color.bottom_player_theme_bg7};

    /** Used where a light colour would not show on a light background. */
    private static final int FALLBACK_ACCENT = 0xFF757575;

    /** The colours offered for a custom theme's primary colour. */
    private static final List<Integer> PRIMARY_COLORS = Collections.unmodifiableList(Arrays.asList(
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B));

    private ThemeUtils() {
    }

    private static String key(Context context) {
        return ThemeKeys.getCurrentKey(context);
    }

    private static int theme(Context context, String key) {
        return Config.theme(context, key);
    }

    private static boolean isPictureTheme(int theme) {
        return theme >= CUSTOM && theme <= LAST_PRESET;
    }

    private static boolean isPreset(int theme) {
        return theme >= FIRST_PRESET && theme <= LAST_PRESET;
    }

    // ---- theme kinds

    public static boolean isCustomTheme(Context context) {
        return theme(context, key(context)) == CUSTOM;
    }

    public static boolean isCustomThemeEnabled(Context context) {
        return isCustomTheme(context);
    }

    /** A picture theme (custom or preset): screens use their translucent ("blur") variants. */
    public static boolean isBlurTheme(Context context) {
        return isPictureTheme(theme(context, key(context)));
    }

    /** The dark App Theme Engine key is in use. */
    public static boolean isDarkTheme(Context context) {
        return ThemeKeys.DARK.equals(key(context));
    }

    /** Picture themes draw under a transparent status bar, so the picture fills the screen. */
    public static boolean needsWindowSetup(Context context) {
        return isBlurTheme(context);
    }

    public static boolean isPremiumTheme(int theme) {
        return theme >= FIRST_PREMIUM && theme <= LAST_PRESET;
    }

    // ---- colours

    public static int getAccentColor(Context context) {
        return Config.accentColor(context, key(context));
    }

    public static int getHighlightColor(Context context) {
        return getAccentColor(context);
    }

    public static int getButtonColor(Context context) {
        return getAccentColor(context);
    }

    public static int getTextColor(Context context) {
        return Config.textColorPrimary(context, key(context));
    }

    public static int getTextColorPrimary(Context context) {
        return getTextColor(context);
    }

    public static int getPrimaryTextColor(Context context) {
        return getTextColor(context);
    }

    public static int getSecondaryTextColor(Context context) {
        return Config.textColorSecondary(context, key(context));
    }

    public static int getIconColor(Context context) {
        return Config.iconColor(context, key(context));
    }

    /**
     * The theme's main colour: the custom primary colour, a preset's colour, or the colour of a
     * plain colour theme.
     */
    public static int getPrimaryColor(Context context) {
        String key = key(context);
        int theme = theme(context, key);
        if (theme == CUSTOM) {
            return Config.customPrimaryColor(context, key);
        }
        return isPreset(theme) ? PRESET_COLORS[theme] : theme;
    }

    /**
     * The background behind bars and buttons: the custom picture's palette colour, a preset's
     * bottom_player_theme_bg colour, white for a plain colour theme.
     */
    public static int getBackgroundColor(Context context) {
        String key = key(context);
        int theme = theme(context, key);
        if (theme == CUSTOM) {
            return Config.swatchColor(context, key);
        }
        if (isPreset(theme)) {
            return ContextCompat.getColor(context, PRESET_BACKGROUNDS[theme]);
        }
        return Color.WHITE;
    }

    /**
     * A stored theme value as a colour to tint with: a preset's colour for 1 to 7 (and a grey for
     * 0), else the colour itself, turned grey when it is too light to show on white.
     */
    public static int adjustColor(int theme) {
        if (isPictureTheme(theme)) {
            return isPreset(theme) ? PRESET_COLORS[theme] : FALLBACK_ACCENT;
        }
        return isTooLight(theme) ? FALLBACK_ACCENT : theme;
    }

    public static int adjustAccentColor(int theme) {
        return adjustColor(theme);
    }

    private static boolean isTooLight(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.9;
    }

    public static List<Integer> getPrimaryColors() {
        return PRIMARY_COLORS;
    }

    // ---- resources

    /** The background picture of presets 1 to 7; 0 (no background) for any other theme. */
    public static int getBackgroundRes(int theme) {
        switch (theme) {
            case 1:
                return R.drawable.theme_bg_0;
            case 2:
                return R.drawable.theme_bg_1;
            case 3:
                return R.drawable.theme_bg_2;
            case 4:
                return R.drawable.theme_bg_3;
            case 5:
                return R.drawable.theme_bg_4;
            case 6:
                return R.drawable.theme_bg_5;
            case 7:
                return R.drawable.theme_bg_6;
            default:
                return 0;
        }
    }

    /**
     * Artwork placeholder for the theme of key: the big one when large, else the song icon, in its
     * transparent form when asked or on picture themes.
     */
    public static int getPlaceholderRes(Context context, String key, boolean large, boolean transparent) {
        if (large) {
            return R.drawable.ic_music_default_big;
        }
        return transparent || isPictureTheme(theme(context, key))
                ? R.drawable.ic_default_transparent_song_icon : R.drawable.ic_default_song_icon;
    }

    /** The icon of a music file row. */
    public static int getMediaIconRes(Context context, String key, boolean large) {
        return getPlaceholderRes(context, key, large, false);
    }

    public static int getAlbumPlaceholder(Context context) {
        return getPlaceholderRes(context, key(context), true, false);
    }

    public static int getArtistPlaceholder(Context context) {
        return getPlaceholderRes(context, key(context), true, false);
    }

    // ---- custom theme

    /**
     * Stores the custom background theme for the current key and selects it: the picture, its
     * blur and black cover, the primary colour (also the accent) and the picture's palette colour.
     * Text and icons turn white over the covered picture, the status bar transparent. Themed
     * screens are rebuilt when they resume.
     */
    public static void saveCustomTheme(Context context, int primaryColor, String backgroundPath,
                                       int coverAlpha, int blurRadius, int swatchColor) {
        String key = key(context);
        Config.prefs(context, key).edit()
                .putInt(Config.KEY_THEME, CUSTOM)
                .putInt(Config.KEY_CUSTOM_PRIMARY_COLOR, primaryColor)
                .putString(Config.KEY_BACKGROUND_PATH, backgroundPath)
                .putInt(Config.KEY_COVER_ALPHA, coverAlpha)
                .putInt(Config.KEY_BLUR_RADIUS, blurRadius)
                .putInt(Config.KEY_SWATCH_COLOR, swatchColor)
                .putInt(Config.KEY_ACCENT_COLOR, primaryColor)
                .putInt(Config.KEY_TEXT_COLOR_PRIMARY, Color.WHITE)
                .putInt(Config.KEY_TEXT_COLOR_SECONDARY, 0xB3FFFFFF)
                .putInt(Config.KEY_ICON_COLOR, 0xB3FFFFFF)
                .putInt(Config.KEY_MENU_ITEM_COLOR, Color.WHITE)
                .putInt(Config.KEY_STATUS_BAR_COLOR, Color.TRANSPARENT)
                .putInt(Config.KEY_LIGHT_STATUS_BAR_MODE, Config.LIGHT_STATUS_BAR_OFF)
                .commit();
        com.afollestad.appthemeengine.ATE.markChanged(context, key);
    }

    /**
     * Selects a preset (1 to 7) or plain colour theme for the current key: the theme's colour is the
     * accent, and the custom theme's white text, icons and transparent status bar give way to the
     * key's defaults. Themed screens are rebuilt when they resume.
     */
    public static void saveTheme(Context context, int theme) {
        String key = key(context);
        Config.prefs(context, key).edit()
                .putInt(Config.KEY_THEME, theme)
                .putInt(Config.KEY_ACCENT_COLOR, adjustColor(theme))
                .remove(Config.KEY_TEXT_COLOR_PRIMARY)
                .remove(Config.KEY_TEXT_COLOR_SECONDARY)
                .remove(Config.KEY_ICON_COLOR)
                .remove(Config.KEY_MENU_ITEM_COLOR)
                .remove(Config.KEY_STATUS_BAR_COLOR)
                .remove(Config.KEY_LIGHT_STATUS_BAR_MODE)
                .commit();
        com.afollestad.appthemeengine.ATE.markChanged(context, key);
    }
}
