/*
 * Edits a single song's title, album, artist, genre and cover art, and writes the changes to the
 * app's music database. The Song arrives as a serializable extra. onCreate restores saved edit
 * flags, loads the artwork and fills the fields, and the genre is fetched off the main thread.
 * Text watchers and the crop result report changes through saveVisibilityListener, which reveals
 * the save menu item; that item's visibility then gates both the back-press discard prompt and the
 * save itself. A new cover goes from an image picker through a square UCrop into a file under the
 * artwork directory, and saving runs on a worker thread before notifying PlayerEvents and
 * finishing.
 */
package musicplayer.musicapps.music.mp3player.activities;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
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

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.files.StoragePaths;
import musicplayer.musicapps.music.mp3player.glide.ArtSource;
import musicplayer.musicapps.music.mp3player.model.Genre;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.LocaleWrapper;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

/**
 * The theme comes from the dark_theme preference and the ATE key, and the base Context is wrapped
 * for the stored language before any resource is read.
 */
public class SongTagEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer {

    /**
     * Reacts only to true, so a false report from a watcher whose field was reverted never hides
     * the item again; once shown, the save item stays visible. It does nothing until
     * onCreateOptionsMenu has set saveMenuItem. It also sets tagChanged, including when the crop
     * result calls it for a new cover.
     */
    private SongTagEditorActivity.SaveStateListener saveVisibilityListener = (tagHasChanged) -> {
        if (this.saveMenuItem != null && tagHasChanged) {
            tagChanged = true;
            this.saveMenuItem.setVisible(true);
        }
    };

    /**
     * 默认取消订阅时机为Activity`s onDestroy
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Labels above the four fields and the cover; only the default-theme branch of
     * applyThemeColors recolours them.
     */
    @BindViews({R.id.tvTitle, R.id.tvAlbum, R.id.tvArtist, R.id.tvGenre, R.id.tvCover})
    List<TextView> titleViews;

    @BindView(R.id.etTitle)
    EditText titleEditText;
    @BindView(R.id.etAlbum)
    EditText albumEditText;
    @BindView(R.id.etArtist)
    EditText artistEditText;
    @BindView(R.id.etGenre)
    EditText genreEditText;
    @BindView(R.id.toolbar_edit)
    Toolbar toolbar;

    @BindView(R.id.cover_edit)
    ImageView albumArt;

    @BindView(R.id.tag_blur_view)
    ImageView albumArtBackground;


    /**
     * Absolute path of the file the crop writes into, set by createArtworkUri. A non-null value
     * makes trySaveTags clear Glide's disk cache first, and the save stores it as song.coverUrl.
     */
    private String coverPath;
    /**
     * 封面路径
     */
    private Uri captureUri;
    private ProgressDialog progressDialog;
    /**
     * Holds only the one path taken from the passed song in onCreate.
     */
    List<String> songPaths = new ArrayList<>();
    private Song song;

    private Context context;
    /**
     * title, artist, album and genre keep the values shown when the fields were filled; the save
     * compares the trimmed field text against them to decide what changed.
     */
    private String title;
    private String artist;
    private String album;
    private String genre;

    /**
     * Genre currently mapped to the song, or a Genre with id -1 when the query fails; the save
     * uses its id to choose between inserting a new genre map and updating the old one.
     */
    private Genre currentGenre;

    private Unbinder unbinder;
    private MenuItem saveMenuItem;

    private boolean resumed;
    /**
     * tagChanged and coverChanged survive recreation through onSaveInstanceState, and
     * onCreateOptionsMenu shows the save item again when either is set.
     */
    private boolean tagChanged;
    private boolean coverChanged;
    /**
     * Set when onCreate received a saved bundle; setGenre then leaves the genre field's existing
     * text in place instead of overwriting it.
     */
    private boolean restoredFromState;

    @Override
    public String getATEKey() { return ThemeKeys.getAteKey(this); }

    @Override
    public int getActivityTheme() {
        // Reads the dark_theme preference, false when unset.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 手动包装Context修改语言
        int language = AppPreferences.getInstance(newBase).getLanguage();
        Context wrapper = LocaleWrapper.wrap(newBase, language);
        // 将修改后的Context传入父类
        super.attachBaseContext(wrapper);
    }

    /**
     * Builds the launch intent. The Song goes under the "song" key that onCreate reads, so a
     * missing or different value there makes the activity finish at once.
     */
    public static Intent createIntent(Context context,Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent passedIntent = getIntent();
        if (passedIntent == null) { //getIntent() should always return the intent that was used to start this activity
            finish();
            return;
        }

        Bundle extras = passedIntent.getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // A missing or non-Song extra finishes the activity before any layout is set.
        Serializable serializable = extras.getSerializable("song");
        if(serializable != null&& serializable instanceof Song){
            // Restored flags must be in place before loadAlbumArt, which shows the cropped image
            // when coverChanged and captureUri are both restored, and before setGenre reads
            // restoredFromState.
            if (savedInstanceState != null) {
                restoredFromState = true;

                coverChanged = savedInstanceState.getBoolean("CoverChanged", false);
                tagChanged = savedInstanceState.getBoolean("TagChanged", false);
                captureUri = savedInstanceState.getParcelable("CaptureUri");
                coverPath = savedInstanceState.getString("CoverPath");
            }

            song = (Song) serializable;
            songPaths.add(song.path);
            if (songPaths.isEmpty()) {
                finish();
                return;
            }

            setContentView(R.layout.song_tag_editor);

            if(ThemeUtils.isCustomTheme(this))
                applyCustomBackground(this);

            // Views must be bound before applyThemeColors, setupToolbar and loadAlbumArt touch
            // them.
            unbinder = ButterKnife.bind(this);
            context = this;

            applyThemeColors();
            setupToolbar();
            loadAlbumArt();

        }else {
            finish();
        }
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the crop target and edit flags under the same keys onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("CaptureUri", captureUri);
        outState.putString("CoverPath", coverPath);
        outState.putBoolean("CoverChanged", coverChanged);
        outState.putBoolean("TagChanged", tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending genre, cache-clearing and save subscribers from reaching
        // the views that unbind releases right after.
        disposables.dispose();
        hideProgress();
        unbinder.unbind();
    }

    private void loadAlbumArt() {
        // An empty path also returns before populateFields, so the fields stay blank and get no
        // watchers.
        if(TextUtils.isEmpty(song.path)) return;

        // After recreation with a finished crop, the cropped file is shown. Otherwise the song
        // itself is the Glide model, loaded through the app's ArtSource handling.
        if (coverChanged && captureUri != null) {
            Glide.with(context)
                    .load(captureUri)
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On failure the default artwork is blurred into the background
                            // instead, and returning true tells Glide the failure is already
                            // handled.
                            Glide.with(context).load(R.drawable.ic_music_default_big).bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)).into(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // false lets Glide set the loaded image into the target as usual.
                            return false;
                        }
                    })
                    .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000))
                    .into(albumArtBackground);
            Glide.with(context)
                    .load(captureUri)
                    .placeholder(R.drawable.ic_music_default_big)
                    .error(R.drawable.ic_music_default_big)
                    .into(albumArt);
        } else {
            // Same pair of loads as above, but from the song's own artwork: a blurred,
            // colour-filtered copy for the background and a plain copy, with the default drawable
            // as placeholder and error image.
            Glide.with(context)
                    .load(song)
                    .listener(new RequestListener<ArtSource, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, ArtSource model, Target<GlideDrawable> target, boolean isFirstResource) {
                            Glide.with(context).load(R.drawable.ic_music_default_big).bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000)).into(albumArtBackground);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, ArtSource model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000))
                    .into(albumArtBackground);
            Glide.with(context)
                    .load(song)
                    .placeholder(R.drawable.ic_music_default_big)
                    .error(R.drawable.ic_music_default_big)
                    .into(albumArt);
        }

        populateFields();
    }

    /**
     * Each field gets its text before its watcher is attached, so filling it does not fire the
     * watcher, and the watcher's original text is the loaded value. The cursor is placed at the
     * end of each text.
     */
    private void populateFields() {
        title = song.title;
        album = song.album;
        artist = song.artist;

        titleEditText.setText(title);
        titleEditText.setSelection(titleEditText.getText().length());
        titleEditText.addTextChangedListener(new SongTagEditorActivity.TagTextWatcher(titleEditText, saveVisibilityListener));

        albumEditText.setText(album);
        albumEditText.setSelection(albumEditText.getText().length());
        albumEditText.addTextChangedListener(new SongTagEditorActivity.TagTextWatcher(albumEditText, saveVisibilityListener));

        artistEditText.setText(artist);
        artistEditText.setSelection(artistEditText.getText().length());
        artistEditText.addTextChangedListener(new SongTagEditorActivity.TagTextWatcher(artistEditText, saveVisibilityListener));

        // The genre is read on a new thread and applied on the main thread; the subscription joins
        // disposables so it is dropped on destroy.
        Disposable d = queryGenre()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        genre -> {
                            currentGenre = genre;
                            setGenre(genre.name);
                        },
                        throwable -> {
                            // On failure genre stays null, so the save never treats the genre as
                            // changed, and id -1 marks that no mapping was found.
                            currentGenre = new Genre(-1,"",0);
                            throwable.printStackTrace();
                        }
                );
        disposables.add(d);
    }

    /**
     * Runs only after the genre query succeeds, so the genre field gets its watcher later than the
     * other fields.
     */
    private void setGenre(String genreName) {
        genre = genreName;

        if (!restoredFromState)
            genreEditText.setText(genre);

        genreEditText.setSelection(genreEditText.getText().length());
        genreEditText.addTextChangedListener(new SongTagEditorActivity.TagTextWatcher(genreEditText, saveVisibilityListener));
    }

    /**
     * 查询当前歌曲的流派
     */
    private Single<Genre> queryGenre() {
        // fromCallable defers the database call to whichever scheduler subscribes, here a new
        // thread; song.id is narrowed to int for the lookup.
        return Single.fromCallable(() -> MusicDatabase.getInstance().getGenreOfMusic((int) song.id));
    }

    private void applyThemeColors() {
        // The default theme tints the edit fields with an adjusted theme colour. A custom theme
        // instead colours each field's background according to its focus.
        if (!ThemeUtils.isCustomTheme(this)) {
            int titleColor = com.afollestad.appthemeengine.Config.textColorSecondary(this, getATEKey());
            int textColor = com.afollestad.appthemeengine.Config.textColorPrimary(this, getATEKey());

            ButterKnife.apply(titleViews, (view, index) -> view.setTextColor(titleColor));

            List<EditText> edits = new ArrayList<>();
            edits.add(titleEditText);
            edits.add(albumEditText);
            edits.add(artistEditText);
            edits.add(genreEditText);

            int accentColor = ThemeUtils.adjustColor(com.afollestad.appthemeengine.Config.theme(this, getATEKey()));
            ButterKnife.apply(edits, (view, index) -> {
                com.afollestad.appthemeengine.util.TintHelper.setTintAuto(view, accentColor, false);
                view.setTextColor(textColor);
            });
        } else {
            int primaryColor = com.afollestad.appthemeengine.Config.textColorSecondary(this, getATEKey());
            int textColor = com.afollestad.appthemeengine.Config.textColorPrimary(this, getATEKey());
            int accentColor = com.afollestad.appthemeengine.Config.accentColor(this, getATEKey());

            List<TextView> textViews = new ArrayList<>();
            textViews.add(titleEditText);
            textViews.add(albumEditText);
            textViews.add(artistEditText);
            textViews.add(genreEditText);

            // Shared by all four fields: gaining focus tints the background with the accent
            // colour, and losing it returns the background to the secondary text colour.
            final View.OnFocusChangeListener onFocusListener = (v, hasFocus) -> {
                if (hasFocus)
                    v.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                else
                    v.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
            };

            ButterKnife.apply(textViews, (view, index) -> {
                view.setTextColor(textColor);

                // Sets the starting tint by current focus, since the listener only runs on later
                // focus changes.
                if (!view.hasFocus())
                    view.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                else
                    view.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

                view.setOnFocusChangeListener(onFocusListener);
            });
        }
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar's bar here because setSupportActionBar ran just
        // before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so the edit flags restored there bring the save item back after
        // recreation.
        boolean retval = super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.song_edit_menu, menu);
        saveMenuItem = menu.findItem(R.id.menu_save);
        if (saveMenuItem != null) {
            saveMenuItem.getIcon().setColorFilter(getResources().getColor(R.color.alert_theme_yellow), PorterDuff.Mode.SRC_ATOP);

            if (tagChanged || coverChanged)
                saveMenuItem.setVisible(true);
        }

        return retval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases fall through to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_save:
                Analytics.logEvent(context,"歌曲信息修改","Save");
                trySaveTags();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void trySaveTags() {
        // 标题不能为空
        String newTitle = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(newTitle)){
            Toast.makeText(this,R.string.title_is_null,Toast.LENGTH_SHORT).show();
            return;
        }

        // 封面修改并保存 预处理
        if (coverPath != null) {
            // With a new cover, Glide's disk cache is cleared on the io scheduler and MainActivity
            // is sent a clear-image-cache message. Only then does the save start on the main
            // thread, so later loads do not reuse stale artwork. An error in this step only prints
            // its trace, and the save does not run.
            Disposable saveArtwork = Completable.fromAction(() -> {
                Glide.get(this).clearDiskCache();
                MainActivity.postMessage(Message.obtain(null, MainActivity.MSG_CLEAR_IMAGE_CACHE), 0);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        saveTagsInBackground();
                    }, (throwable) -> throwable.printStackTrace());

            //disposables 每个Activity中管着一份订阅
            disposables.add(saveArtwork);
        } else saveTagsInBackground();
    }

    @Override
    public void onBackPressed() {
        // A visible save item means unsaved edits, so leaving asks for confirmation first.
        if (saveMenuItem.isVisible())
            confirmDiscard();
        else
            super.onBackPressed();
    }

    private void confirmDiscard() {
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.discard)
                    .content(R.string.tag_edit_discard_change)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> finish())
                    .onNegative((dialog, which) -> {
                        Analytics.logEvent(context,"歌曲信息修改","Discard");
                        dialog.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存歌曲的标签信息到手机音乐库并刷新UI
     */
    private void saveTagsInBackground() {
        // The dialog cannot be cancelled, so the user waits until the result or error handler
        // hides it.
        showProgress();

        Disposable d = Single
                .create((SingleOnSubscribe<Boolean>) emitter -> {
                    // Emits only while the save item is visible.
                    if (saveMenuItem.isVisible()) {

                        String newTitle = titleEditText.getText().toString().trim();
                        String newAlbum = albumEditText.getText().toString().trim();
                        String newArtist = artistEditText.getText().toString().trim();
                        String newGenre = genreEditText.getText().toString().trim();

                        // Each field counts as changed only when its original value is non-null
                        // and differs from the trimmed text. For example, a stored album "Live "
                        // left untouched trims to "Live" and counts as changed.
                        boolean titleChanged = title != null && newTitle != null && !title.equals(newTitle);
                        boolean albumChanged = album != null && newAlbum != null && !album.equals(newAlbum);
                        boolean artistChanged = artist != null && newArtist != null && !artist.equals(newArtist);
                        boolean genreChanged = genre != null && newGenre != null && !genre.equals(newGenre);

                        // This local shadows the coverChanged field. coverPath is set when a crop
                        // starts, so the cover counts as changed only once a crop has finished.
                        boolean coverChanged = this.coverChanged && coverPath != null;

                        /**
                         * 任何一个都没有修改
                         */
                        if (!titleChanged && !albumChanged && !artistChanged && !genreChanged && !coverChanged) {
                            // Nothing differs, so success is reported and the screen closes
                            // without writing.
                            emitter.onSuccess(true);
                            return;
                        }

                        /**
                         * 标题、专辑、艺术家或封面有修改
                         */
                        if (titleChanged || albumChanged || artistChanged || coverChanged) {

                            // Artist is handled before album because the album id is looked up
                            // with song.artist, which by then already holds the new artist.
                            if(artistChanged) {
                                Analytics.logEvent(context,"歌曲信息修改","修改信息项/Artist");
                                //新的artistId
                                long newArtistId = MusicDatabase.getInstance().getOrCreateArtistId(newArtist);
                                song.artist = newArtist;
                                song.artistId = newArtistId;
                            }
                            if(albumChanged) {
                                Analytics.logEvent(context,"歌曲信息修改","修改信息项/Album");
                                long albumId = MusicDatabase.getInstance().getOrCreateAlbumId(newAlbum,song.artist);
                                song.album = newAlbum;
                                song.albumId = albumId;
                            }
                            if(titleChanged) {
                                Analytics.logEvent(context,"歌曲信息修改","修改信息项/Title");
                                song.title = newTitle;
                            }
                            if(coverChanged) {
                                // The previous artwork is deleted only now that a new one is saved.
                                if (!TextUtils.isEmpty(song.coverUrl)) {
                                    File oldArtworkFile = new File(song.coverUrl);
                                    if (oldArtworkFile.exists())
                                        oldArtworkFile.delete();
                                }
                                song.coverUrl = coverPath;
                            }

                            // One updateMusic call writes every song field changed above. A false
                            // result emits false, which keeps the screen open and skips the genre
                            // and cover steps.
                            boolean save = MusicDatabase.getInstance().updateMusic(song);
                            if (!save) {
                                emitter.onSuccess(false);
                                return;
                            }
                        }

                        // The genre is stored in a separate mapping rather than through
                        // updateMusic, so a genre-only change skips the song update.
                        if (genreChanged) {
                            Analytics.logEvent(context,"歌曲信息修改","修改信息项/Genre");
                            int genreId = MusicDatabase.getInstance().getGenreIdByName(newGenre);

                            // getGenreIdByName returns -1 when no genre has that name; only a log
                            // records it, and the save still reports success.
                            if (genreId != -1) {
                                // A current id of -1 means the song had no mapping, so one (song
                                // id, genre id) pair is inserted. Otherwise the old pair is
                                // replaced when the ids differ, and an equal id needs no write.
                                if (currentGenre.id == -1) {
                                    List<Pair<Integer, Integer>> insert = new ArrayList<>();
                                    Pair<Integer, Integer> pair = Pair.create((int) song.id, genreId);
                                    insert.add(pair);

                                    boolean saveMap = MusicDatabase.getInstance().saveGenreMaps(insert);
                                    if (!saveMap)
                                        Log.e("SongTagEditorActivity", "insert  genre and audio map failed");

                                } else if (genreId != currentGenre.id) {

                                    Pair<Integer, Integer> newPair = Pair.create((int) song.id, genreId);
                                    Pair<Integer, Integer> oldPair = Pair.create((int) song.id, currentGenre.id);
                                    boolean saveMap = MusicDatabase.getInstance().updateGenreMap(newPair, oldPair);
                                    if (!saveMap)
                                        Log.e("SongTagEditorActivity", "update  genre and audio map failed");
                                }
                            } else Log.e("SongTagEditorActivity", "Update genre failed" );
                        }

                        // Publishes the cover change through PlayerEvents: the song id is stored
                        // with the current time in songDurations, and songCoverChangedSubject
                        // emits true.
                        if(coverChanged) {
                            PlayerEvents.songDurations.put(song.id,System.currentTimeMillis());
                            PlayerEvents.songCoverChangedSubject.onNext(true);
                        }
                        emitter.onSuccess(true);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        // The edited song is matched against PlayerEvents.currentPosition; on a
                        // match its new data is pushed to the player before the screen finishes.
                        if(song.id == PlayerEvents.currentPosition) {
                            updateCurrentSong();
                        }
                        hideProgress();
                        Toast.makeText(context, R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        hideProgress();
                        Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                    }
                }, throwable -> {
                    // An exception also closes the screen, unlike a false result, which leaves the
                    // edits in place for another try.
                    hideProgress();
                    Toast.makeText(context, R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                    finish();
                    throwable.printStackTrace();
                });

        disposables.add(d);
    }

    /**
     * 更新当前播放歌曲信息
     */
    private void updateCurrentSong() {
        // The service metadata refresh runs in the background with its disposable tied to this
        // activity, while currentSong is replaced and re-emitted on songSubject right away.
        disposables.add(BackgroundRunner.runAsync(MusicServiceClient::refreshMetadata));
        PlayerEvents.currentSong = song;
        PlayerEvents.songSubject.onNext(PlayerEvents.currentSong);
    }


    private void showProgress() {
        // Created once and reused on later saves.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
    }

    private void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden, as happens in
        // onDestroy.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @OnClick(R.id.cover_edit)
    public void chooseAlbumArtwork() {
        pickImage();
    }

    private void pickImage() {
        try {
            // ACTION_PICK is tried first. If no activity handles it, or starting it throws,
            // pickImageFallback opens a GET_CONTENT chooser for openable images. Both use request
            // code 902, handled in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");

            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 902);
            else
                pickImageFallback();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A result without data is passed to the superclass and otherwise ignored.
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    // captureUri is normally the target set by startCrop; only when it is null is
                    // the output read from UCrop's result. Either way the save item is shown, the
                    // cover is marked changed and the new image is displayed.
                    if (captureUri != null) {

                        saveVisibilityListener.onSaveStateChanged(true);

                        coverChanged = true;
                        showCover(captureUri);
                    } else {
                        captureUri = UCrop.getOutput(data);

                        saveVisibilityListener.onSaveStateChanged(true);

                        coverChanged = true;
                        showCover(captureUri);
                    }
                    break;
                case 902:
                    Uri selectedUri = data.getData();
                    // A pick with no URI is dropped; otherwise the image goes on to cropping.
                    if (selectedUri == null)
                        return;
                    startCrop(selectedUri);
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error shows its own message when UCrop supplies one, and a generic failure
            // text otherwise.
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e("SongTagEditorActivity", "handleCropError: ", cropError);
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动裁剪Activity
     */
    private void startCrop(Uri sourceUri) {
        //destinationUri
        if (captureUri == null)
            captureUri = createArtworkUri();

        // An existing captureUri is reused, so repeated crops write to the same file. The crop is
        // square, capped at 640 by 640, and written as JPEG.
        UCrop uCrop = UCrop.of(sourceUri, captureUri).withAspectRatio(1, 1).withMaxResultSize(640, 640);

        //options
        final UCrop.Options options = new UCrop.Options();
        //compress format
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        //hide bottom controls
        options.setHideBottomControls(true);
        //show crop frame
        options.setShowCropFrame(true);

        uCrop = uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * 创建裁剪后封面的保存路径：目录标识 + 命名标识
     */
    private Uri createArtworkUri() {
        // The directory name is the decimal hashCode of title_album_artist, built from the values
        // loaded into the fields. For example, "Hey", "Best" and "Band" always map to the folder
        // for "Hey_Best_Band", so every crop for the same tags lands in one directory. A null part
        // appears as "null".
        String identity = title + "_" + album + "_" + artist;
        String hashStr = String.valueOf(identity.hashCode());
        File targetDir = new File(StoragePaths.getArtworkDir(this), hashStr + "/");

        if (!targetDir.exists())
            targetDir.mkdirs();
        else if (targetDir.isDirectory()) {
            // The identity directory is emptied when the crop starts, except for the song's
            // current artwork, which the save deletes once a new cover replaces it.
            String[] children = targetDir.list();
            for (String aChildren : children) {
                File oldFile = new File(targetDir, aChildren);
                if (!oldFile.getAbsolutePath().equals(song.coverUrl))
                    oldFile.delete();
            }
        }

        // The name is the current time in milliseconds plus .artwork, giving each new crop target
        // its own file. A failed createNewFile only prints its trace, and the path is still used.
        File newArtworkFile = new File(targetDir, System.currentTimeMillis() + ".artwork");
        if (!newArtworkFile.exists()) {
            try {
                newArtworkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The save stores coverPath as the song's cover once the crop has finished into it.
        coverPath = newArtworkFile.getAbsolutePath();
        return Uri.fromFile(newArtworkFile);
    }

    private void showCover(Uri uri) {
        // Both loads bypass the memory and disk caches so the just-cropped file is read from
        // storage rather than from an earlier decode of the same reused URI; dontAnimate swaps the
        // image without a fade.
        Glide.with(context)
                .load(uri)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(albumArt);
        Glide.with(context)
                .load(uri)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context.getApplicationContext(), 25), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x44000000))
                .into(albumArtBackground);
    }

    interface SaveStateListener {
        /**
         * Receives whether a field's edit should reveal the save item.
         */
        void onSaveStateChanged(boolean saveState);
    }

    /**
     * Compares a field's trimmed text with the text the field held when the watcher was created.
     */
    private static class TagTextWatcher implements TextWatcher {

        private String originalText;
        private SongTagEditorActivity.SaveStateListener listener;

        public TagTextWatcher(EditText editText, SongTagEditorActivity.SaveStateListener listener) {
            originalText = editText.getText().toString();
            Log.e("SongTagEditorActivity", "Origin text:" + originalText);
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        /**
         * 判断文本是否改变
         */
        @Override
        public void afterTextChanged(Editable s) {
            final String newText = s.toString().trim();
            Log.e("SongTagEditorActivity", "New text:" + newText);

            // Empty or unchanged text reports false, which saveVisibilityListener ignores. For
            // example, with original "Song", typing "Song 2" reports true; erasing back to "Song"
            // reports false, and the save item stays shown.
            boolean saveState = !TextUtils.isEmpty(newText) && !newText.equals(originalText);
            listener.onSaveStateChanged(saveState);
        }
    }
}
