/*
 * Lets the user rename an album and replace its cover art, then writes both changes to the music
 * database. The album arrives serialized in the launching intent; onCreate rejects bad input,
 * restores pending edit flags, themes the views and loads the current art and title. Title edits
 * reach titleChangeCallback through TitleTextWatcher, and a finished pick-then-crop sequence
 * (pickImage, onActivityResult, startCrop, createArtworkFile) leaves a cropped file at coverPath;
 * either one reveals the save menu item, whose visibility then serves as the unsaved-changes flag
 * for onBackPressed and saveChanges. Saving runs on a new background thread and reports back on
 * the main thread.
 */
package musicplayer.musicapps.music.mp3player.activities;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.LocaleWrapper;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

public class AlbumEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.album_art)
    ImageView albumArt;
    @BindView(R.id.album_art_background)
    ImageView albumArtBackground;
    @BindView(R.id.title_view)
    TextView titleView;
    @BindView(R.id.album_edit_text)
    EditText albumEditText;

    private boolean resumed;
    private musicplayer.musicapps.music.mp3player.model.Album album;
    private Context context;
    private ProgressDialog progressDialog;
    private Unbinder unbinder;
    /**
     * Destination file for the crop output, created once by createArtworkFile and reused by later
     * crops; kept in the saved state so a crop result delivered after recreation still finds it.
     */
    private Uri captureUri;
    /**
     * Absolute path of the captureUri file; it is set as soon as a crop starts, so by itself it
     * does not prove a cover was chosen.
     */
    private String coverPath;
    /**
     * Set only when a crop returns RESULT_OK; together with coverPath it decides whether
     * saveChanges stores a cover.
     */
    private boolean coverChanged;
    /**
     * Set by titleChangeCallback; restored across recreation and read by onCreateOptionsMenu to
     * re-show the save item.
     */
    private boolean tagChanged;
    private String originalTitle;
    private MenuItem saveMenuItem;
    private boolean restoredState;

    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared by the title watcher and the crop result: a true report marks tagChanged and reveals
     * save, but a false report never hides it again, so reverting the title leaves save visible.
     * Reports arriving before the menu exists (saveMenuItem null) are dropped.
     */
    private TitleChangeListener titleChangeCallback = edited -> {
    if (saveMenuItem != null && edited) {
        tagChanged = true;
        saveMenuItem.setVisible(true);
    }
};

    /**
     * Stores the album under the key "album", the same key onCreate reads back; a missing or
     * non-Album value there makes the activity finish at once.
     */
    public static Intent newIntent(Context context, musicplayer.musicapps.music.mp3player.model.Album album) {
        Intent intent = new Intent(context, AlbumEditorActivity.class);

        Bundle extras = new Bundle();
        extras.putSerializable("album", album);
        intent.putExtras(extras);

        return intent;
    }

    @Override
    public int getActivityTheme() {
        // Chooses the theme from the default shared preference "dark_theme", falling back to the
        // light theme when it is unset.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language so every resource lookup in this
        // activity uses that locale.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, AppPreferences.getInstance(newBase).getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Each guard finishes before setContentView, so a launch without a usable album never
        // shows or binds any view.
        if (intent == null) {
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        Serializable albumSerializable = extras.getSerializable("album");
        if (albumSerializable == null || !(albumSerializable instanceof musicplayer.musicapps.music.mp3player.model.Album)) {
            finish();
            return;
        }

        // The flags are restored before loadAlbumArt runs, so a recreated activity with a finished
        // crop shows the cropped file instead of the stored album art.
        if (savedInstanceState != null) {
            restoredState = true;
            coverChanged = savedInstanceState.getBoolean("CoverChanged", false);
            tagChanged = savedInstanceState.getBoolean("TagChanged", false);
            captureUri = savedInstanceState.getParcelable("CaptureUri");
            coverPath = savedInstanceState.getString("CoverPath");
        }

        album = (musicplayer.musicapps.music.mp3player.model.Album) albumSerializable;
        setContentView(R.layout.album_tag_editor);
        if (ThemeUtils.isCustomTheme(this)) {
            applyCustomBackground(this);
        }
        // Binding has to follow setContentView; the bound views are null before it, and every step
        // below uses them.
        unbinder = ButterKnife.bind(this);
        context = this;

        applyThemeColors();

        setupToolbar();

        loadAlbumArt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Only the crop and change state is saved; the album itself is read from the intent again on
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("CaptureUri", captureUri);
        outState.putString("CoverPath", coverPath);
        outState.putBoolean("CoverChanged", coverChanged);
        outState.putBoolean("TagChanged", tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops a pending save subscription so its result callbacks never run on a
        // destroyed activity; the dialog is then dismissed if still showing.
        disposables.dispose();
        hideProgress();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }


    @Override
    public String getATEKey() {
        return ThemeKeys.getAteKey(this);
    }

    private void loadAlbumArt() {
        // A restored finished crop is shown from its file; otherwise the album object itself is
        // the Glide model, loaded through the app's art source.
        if (coverChanged && captureUri != null) {
            // The background receives a blurred, tinted copy; if loading fails the listener puts
            // the default drawable, blurred and tinted the same way, into the background and
            // returns true so Glide does no error handling of its own.
            Glide.with(context)
                    .load(captureUri)
                    .listener(new RequestListener<Uri, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, Uri uri, Target<GlideDrawable> target, boolean isFirstResource) {
                            Glide.with(context)
                                    .load(R.drawable.ic_music_default_big)
                                    .bitmapTransform(
                                            new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25),
                                            new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)
                                    )
                                    .into(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide set the loaded image on the target as
                            // usual.
                            return false;
                        }
                    })
                    .bitmapTransform(
                            new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25),
                            new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)
                    )
                    .into(albumArtBackground);

            // The sharp foreground copy falls back to the default drawable through placeholder and
            // error instead of a listener.
            Glide.with(context)
                    .load(captureUri)
                    .placeholder(R.drawable.ic_music_default_big)
                    .error(R.drawable.ic_music_default_big)
                    .into(albumArt);
        } else {
            Glide.with(context)
                    .load(album)
                    .listener(new RequestListener<musicplayer.musicapps.music.mp3player.glide.ArtSource, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, musicplayer.musicapps.music.mp3player.glide.ArtSource artSource, Target<GlideDrawable> target, boolean isFirstResource) {
                            Glide.with(context)
                                    .load(R.drawable.ic_music_default_big)
                                    .bitmapTransform(
                                            new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25),
                                            new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)
                                    )
                                    .into(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, musicplayer.musicapps.music.mp3player.glide.ArtSource artSource, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .bitmapTransform(
                            new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25),
                            new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)
                    )
                    .into(albumArtBackground);

            Glide.with(context)
                    .load(album)
                    .placeholder(R.drawable.ic_music_default_big)
                    .error(R.drawable.ic_music_default_big)
                    .into(albumArt);
        }
        // Runs after both branches, so the title field is filled once per onCreate whichever art
        // source was used.
        setupTitleField();
    }

    private void setupTitleField() {
        // Kept for saveChanges, which compares the trimmed input with this value to detect a
        // rename.
        originalTitle = album.album;
        albumEditText.setText(originalTitle);
        albumEditText.setSelection(albumEditText.getText().length());
        // The watcher is attached after setText, so filling the field does not report an edit; it
        // takes its own snapshot of the text it must differ from.
        albumEditText.addTextChangedListener(new TitleTextWatcher(albumEditText, titleChangeCallback));
    }

    /**
     * With the default theme the edit field is tinted through the theme engine; with a custom
     * theme its background is filtered with the accent color while focused and the secondary text
     * color otherwise, and a focus listener keeps that filter current.
     */
    private void applyThemeColors() {
        if (!ThemeUtils.isCustomTheme(this)) {
            int primaryTextColor = Config.textColorSecondary(this, getATEKey());
            int accentTextColor = Config.textColorPrimary(this, getATEKey());
            titleView.setTextColor(primaryTextColor);
            List<View> views = new ArrayList<>();
            views.add(albumEditText);

            final int accentColor = ThemeUtils.adjustAccentColor(Config.theme(this, getATEKey()));
            ButterKnife.apply(views, (view, index) -> {
            com.afollestad.appthemeengine.util.TintHelper.setTintAuto((EditText) view, accentColor, false);
            ((EditText) view).setTextColor(accentTextColor);
        });
        } else {
            int emptyColor = Config.textColorSecondary(this, getATEKey());
            int lightTextColor = Config.textColorPrimary(this, getATEKey());
            int accentColor = Config.accentColor(this, getATEKey());

            List<View> views = new ArrayList<>();
            views.add(albumEditText);
            View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            v.getBackground().setColorFilter(hasFocus ? accentColor : emptyColor, PorterDuff.Mode.SRC_IN);
        };
            ButterKnife.apply(views, (view, index) -> {
            ((EditText) view).setTextColor(lightTextColor);
            view.getBackground().setColorFilter(view.hasFocus() ? accentColor : emptyColor, PorterDuff.Mode.SRC_IN);
            view.setOnFocusChangeListener(onFocusChangeListener);
        });
        }
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item is tinted, then made visible here only when restored state shows a pending
        // title or cover change; otherwise it keeps the visibility declared by the menu resource.
        boolean result = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        if (saveMenuItem != null) {
            saveMenuItem.getIcon().setColorFilter(getResources().getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);
            if (tagChanged || coverChanged) {
                saveMenuItem.setVisible(true);
            }
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed so it gets the same discard
                // prompt.
                onBackPressed();
                break;
            case R.id.menu_save:
                Analytics.logEvent(context, "歌曲信息修改", "Save");
                validateAndSave();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSave() {
        // A title that is empty or only whitespace is rejected with a toast and nothing is
        // written.
        if (TextUtils.isEmpty(albumEditText.getText().toString().trim())) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        saveChanges();
    }

    @Override
    public void onBackPressed() {
        // A visible save item means unsaved changes, so back asks before leaving; otherwise it
        // behaves normally.
        if (saveMenuItem.isVisible()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Confirming finishes without saving; cancelling logs the event and just closes the dialog.
     * Any exception while building or showing it is printed and the activity stays open.
     */
    private void showDiscardDialog() {
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.discard)
                    .content(R.string.tag_edit_discard_change)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> finish()).onNegative((dialog, which) -> {
                Analytics.logEvent(context, "歌曲信息修改", "Discard");
                dialog.dismiss();
            })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the progress dialog, then does the database writes on a new thread; the Single emits
     * true when the changes were written or there were none, and false when the renamed album
     * could not be created.
     */
    private void saveChanges() {
        showProgress();
        Disposable writeTask = Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            if (!saveMenuItem.isVisible()) {
                return;
            }

            String newTitle = albumEditText.getText().toString().trim();

            // titleChanged compares the trimmed input with the title captured at setup. createArtworkFile
            // sets coverPath once a crop has been started, so coverChange also needs coverChanged,
            // which only a finished crop sets.
            boolean titleChanged = this.originalTitle != null && newTitle != null && !this.originalTitle.equals(newTitle);

            boolean coverChange = coverChanged && this.coverPath != null;

            // Nothing actually differs, so this counts as success and the activity closes without
            // touching the database.
            if (!titleChanged && !coverChange) {
                emitter.onSuccess(true);
                return;
            }

            if (titleChanged || coverChange) {
                // The cover is stored under albumId, which becomes the renamed album's id when the
                // title changed. Example: renaming album 12 to "B" gets id 40 from
                // getOrCreateAlbum, moves the songs from 12 to 40 with updateMusicAlbum, and then
                // the cover is written for 40.
                long albumId = album.id;
                if (titleChanged) {
                    Analytics.logEvent(context, "专辑信息修改", "修改信息项/Album");
                    musicplayer.musicapps.music.mp3player.model.Album newAlbum = new musicplayer.musicapps.music.mp3player.model.Album(albumId, newTitle,
                            album.artist, album.artistId, 0, 0);
                    albumId = MusicDatabase.getInstance().getOrCreateAlbum(newAlbum);
                    // A result of -1 means the target album could not be obtained; the Single
                    // emits false, the error toast is shown and the activity stays open for
                    // another try.
                    if (albumId == -1) {
                        emitter.onSuccess(false);
                        return;
                    }
                    MusicDatabase.getInstance().updateMusicAlbum(album.id, albumId, newTitle);
                }

                if (coverChange) {
                    // A failed cover write is only logged; the save still reports success and the
                    // activity closes.
                    boolean saveCover = MusicDatabase.getInstance().setModifiedAlbumArt((int) albumId, this.coverPath);
                    if (saveCover) {
                        Analytics.logEvent(context, "专辑信息修改", "修改封面/成功");
                        // Tells other subscribers that album art changed so they can reload it.
                        PlayerEvents.coverChangedSubject.onNext(true);
                    } else Analytics.logEvent(context, "歌曲信息修改", "修改封面/失败");
                }
            }

            emitter.onSuccess(true);
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                if (saved) {
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                }
            }, throwable -> {
                hideProgress();
                Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                finish();

                throwable.printStackTrace();
            });
        disposables.add(writeTask);
    }

    /**
     * The dialog is created on first use and reused afterwards; it cannot be cancelled, so it
     * stays up until hideProgress runs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so onDestroy and every
     * save outcome can call it unconditionally.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @OnClick(R.id.album_art)
    public void chooseAlbumArtwork() {
        pickImage();
    }

    /**
     * Tries an ACTION_PICK image picker first and falls back to a GET_CONTENT chooser when no app
     * handles it or starting it throws; both paths use request code 902, which onActivityResult
     * matches.
     */
    private void pickImage() {
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            if (pickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pickIntent, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A successful result with no intent is handed to the superclass instead of being read
        // here.
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            switch (requestCode) {
                case 902:
                    Uri selectedImage = intent.getData();
                    // A pick that returns no Uri is ignored and no crop is started.
                    if (selectedImage == null) {
                        return;
                    }
                    startCrop(selectedImage);
                    break;
                case UCrop.REQUEST_CROP:
                    // After startCrop, captureUri is already the crop destination and is used
                    // directly; only when it is null is the output Uri read from UCrop. Either way
                    // the change is reported through the title callback, which reveals save, and
                    // the new art is shown.
                    if (captureUri != null) {
                        titleChangeCallback.onTitleEdited(true);
                        coverChanged = true;
                        showArtwork(captureUri);
                    } else {
                        captureUri = UCrop.getOutput(intent);
                        titleChangeCallback.onTitleEdited(true);
                        coverChanged = true;
                        showArtwork(captureUri);
                    }
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error shows its message, or a generic failure toast when UCrop supplies no
            // throwable.
            final Throwable throwable = UCrop.getError(intent);
            if (throwable != null) {
                android.util.Log.e("SongTagEditorActivity", "handleCropError: ", throwable);
                Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reuses captureUri when set, so repeated crops in one session overwrite the same file; the
     * crop is square, at most 640 by 640, and saved as JPEG with the bottom controls hidden.
     */
    private void startCrop(Uri uri) {
        if (captureUri == null) {
            captureUri = createArtworkFile();
        }
        UCrop uCrop = UCrop.of(uri, captureUri).withAspectRatio(1, 1).withMaxResultSize(640, 640);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        uCrop.withOptions(options).start(this);
    }

    private Uri createArtworkFile() {
        // The folder is named by the hashCode of "album_artist" under the artwork directory.
        // Example: album "Blue" by "Ann" gives the key "Blue_Ann", and the folder takes that
        // string's hashCode as its name, which can be negative.
        String albumKey = album.album + "_" + album.artist;
        File artworkFolder = new File(StoragePaths.getArtworkDir(this), albumKey.hashCode() + "/");
        if (!artworkFolder.exists()) {
            artworkFolder.mkdirs();
        } else {
            // Existing files in the folder are deleted first, so at most one artwork file per
            // album key is left there.
            if (artworkFolder.isDirectory()) {
                String[] children = artworkFolder.list();
                for (String aChildren : children) {
                    new File(artworkFolder, aChildren).delete();
                }
            }
        }
        // The file is named by the current time in milliseconds; coverPath is set here, before any
        // crop has finished.
        File artworkFile = new File(artworkFolder, System.currentTimeMillis() + ".artwork");
        if (!artworkFile.exists()) {
            try {
                artworkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        coverPath = artworkFile.getAbsolutePath();
        return Uri.fromFile(artworkFile);
    }

    /**
     * Memory and disk caches are skipped because captureUri is reused across crops, and a cached
     * image for the same Uri would show the previous crop.
     */
    private void showArtwork(Uri uri) {
        Glide.with(context)
                .load(uri).dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(albumArt);
        Glide.with(context)
                .load(uri).dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(
                        new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25),
                        new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)
                )
                .into(albumArtBackground);
    }

    /**
     * Receives whether the title now counts as edited; implemented by titleChangeCallback and also
     * called directly after a crop.
     */
    interface TitleChangeListener {
        void onTitleEdited(boolean edited);
    }

    /**
     * Remembers the field's text at construction and, after each change, reports an edit only when
     * the trimmed text is non-empty and differs from it. Example: with the original "Live", typing
     * "Live2" reports true, while clearing the field reports false.
     */
    private static class TitleTextWatcher implements TextWatcher {

        private TitleChangeListener callback;
        private String text;

        public TitleTextWatcher(EditText editText, TitleChangeListener callback) {
            this.text = editText.getText().toString();
            android.util.Log.e("SongTagEditorActivity", "Origin text:" + text);
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String newText = editable.toString().trim();
            android.util.Log.e("SongTagEditorActivity", "New text:" + newText);
            boolean edited = !TextUtils.isEmpty(newText) && !newText.equals(text);
            callback.onTitleEdited(edited);
        }

    }

}
