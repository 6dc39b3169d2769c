/*
 * Fills a throwaway menu through the caller, copies its visible items into an AlertDialog list,
 * and maps the tapped row back to its MenuItem. The dialog is built and shown in one step by the
 * builder.
 */
package musicplayer.musicapps.music.mp3player.menu;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of the actions for one row, shown as a dialog. The callback fills the menu, hears
 * which visible item was chosen, and hears when the list closes.
 */
public class ActionMenu {

    public interface ActionMenuCallback {
        void onCreateMenu(MenuInflater menuInflater, Menu menu);

        void onMenuItemSelected(MenuItem item);

        void onDismiss();
    }

    private final AlertDialog dialog;

    private ActionMenu(Context context, String title, ActionMenuCallback callback) {
        // The PopupMenu is never shown. It only supplies an empty Menu and an inflater for the
        // callback, so the anchor view needs no parent.
        PopupMenu holder = new PopupMenu(context, new View(context));
        Menu menu = holder.getMenu();
        callback.onCreateMenu(holder.getMenuInflater(), menu);
        List<MenuItem> items = new ArrayList<>();
        List<CharSequence> labels = new ArrayList<>();
        // Hidden items are left out of both lists, so dialog row indices line up with items. For
        // example, with A, hidden B and C, row 1 maps to C.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                items.add(item);
                labels.add(item.getTitle());
            }
        }
        // Tapping a row dismisses the dialog, so onMenuItemSelected is followed by onDismiss.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new CharSequence[0]), (d, which) -> callback.onMenuItemSelected(items.get(which)))
                .setOnDismissListener(d -> callback.onDismiss())
                .create();
    }

    public static class ActionMenuBuilder {
        private final Context context;
        private final ActionMenuCallback callback;
        private String title;

        public ActionMenuBuilder(Context context, ActionMenuCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public ActionMenuBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Builds the menu and shows it.
         */
        public ActionMenu build() {
            // Each call builds a fresh dialog and shows it.
            ActionMenu actionMenu = new ActionMenu(context, title, callback);
            actionMenu.dialog.show();
            return actionMenu;
        }

        public ActionMenu show() {
            return build();
        }
    }
}
