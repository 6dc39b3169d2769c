package musicplayer.musicapps.music.mp3player.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.widget.ImageView;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

/**
 * The theme choices as (id, preview) pairs: -2 picks a custom background image, 0 is the stored
 * custom background, 1 to 7 the preset backgrounds and any other id a plain colour. A tap on a
 * theme marks it and stores it as the current theme, unless it is a premium theme the user has not
 * unlocked (then it is only previewed); the screen hears about it through the callback.
 */
public class ThemeColorListAdapter extends SwatchAdapter {

    public interface Callback {
        void onThemeSelected(int position);

        void onCustomImageRequested();

        void onDefaultThemeSelected();
    }

    private final Context context;
    private final List<Pair<Integer, Drawable>> items;
    private final Callback callback;

    public ThemeColorListAdapter(Context context, List<Pair<Integer, Drawable>> items, Callback callback,
                                 int selectPosition) {
        super(selectPosition);
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    public List<Pair<Integer, Drawable>> getItems() {
        return items;
    }

    /**
     * Marks the stored theme again, e.g. after the stored colour changed.
     */
    public void refresh() {
        int stored = com.afollestad.appthemeengine.Config.theme(context, ThemeKeys.getCurrentKey(context));
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).first == stored) {
                selectPosition = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    void bindIcon(ImageView icon, int position) {
        icon.setImageDrawable(items.get(position).second);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    void onItemClicked(int position) {
        int id = items.get(position).first;
        if (id == -2) {
            callback.onCustomImageRequested();
            return;
        }
        select(position);
        if (id == 0) {
            callback.onDefaultThemeSelected();
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance(context);
        if (!ThemeUtils.isPremiumTheme(id) || preferences.isAdFreeOrVip() || preferences.isSkinPremium(id)) {
            ThemeUtils.saveTheme(context, id);
        }
        callback.onThemeSelected(position);
    }
}
