package musicplayer.musicapps.music.mp3player.activities;

import android.app.Activity;

import com.afollestad.appthemeengine.ATEActivity;

import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

/**
 * A screen themed by the theme engine under the current theme key; applyCustomTheme puts the
 * user's custom background on a screen while a custom theme is on.
 */
public class BaseThemedActivity extends ATEActivity {

    @Override
    public String getATEKey() {
        return ThemeKeys.getAteKey(this);
    }

    public void applyCustomTheme(Activity activity) {
        applyCustomBackground(activity);
    }
}
