/*
 * Starts the app's launcher activity in Robolectric as a device would, then records what the
 * screen shows. Optional action, data, extras, qualifiers and wait time come from system
 * properties. Setup comes first: media store columns, a decoder that reports a fixed length,
 * storage permissions, and one created instance of each manifest service for bindService and
 * startService to reach. The activity is then driven to resumed, and the main looper runs for the
 * wait time while started-service intents are delivered. Finally it prints the started activities,
 * the launch intent, a PNG of the window and every visible text.
 */
package musicplayer.musicapps.music.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: mvn -B -q test -Dtest=Launch [-Dlaunch.action=A] [-Dlaunch.data=URI]
 * [-Dlaunch.extra.KEY=VALUE]... [-Dlaunch.qualifiers=Q] [-Dlaunch.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // Set before the application and activity are built, so both start with that
        // configuration.
        if (System.getProperty("launch.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers"));
        Application app = RuntimeEnvironment.getApplication();
        // the device's media store: Robolectric's, with the columns of a device's that it lacks
        MediaStoreRows.addMissingColumns(app);
        // the device's decoder: it plays every file as three minutes long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // the user's part: storage access granted to the app
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the MAIN/LAUNCHER activity of the manifest, found as a home screen finds it
        Intent intent = Objects.requireNonNull(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "no MAIN/LAUNCHER activity");
        String action = System.getProperty("launch.action");
        // With an action, a new intent is built that carries only the launcher component, so the
        // launcher category is not kept.
        if (action != null) intent = new Intent(action).setComponent(intent.getComponent());
        // Goes through onDevice, so a local file: URI arrives as a file on the emulated storage.
        if (System.getProperty("launch.data") != null) intent.setData(onDevice(app, Uri.parse(System.getProperty("launch.data"))));
        // For example, -Dlaunch.extra.query=abc puts the String extra "query" = "abc"; every extra
        // is a String.
        for (String k : System.getProperties().stringPropertyNames())
            if (k.startsWith("launch.extra.")) intent.putExtra(k.substring("launch.extra.".length()), System.getProperty(k));

        // the system's part: each service of the manifest exists, answers bindService with its binder
        // and gets the intents that startService sends it
        Map<String, Service> services = new HashMap<>();
        for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, si.name);
            // Each service is created but not started. Its onBind result is registered, so
            // bindService connects to this same instance.
            Service svc = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class), bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), svc.onBind(bind));
            // Keyed by class name so that startService intents, matched by component class, reach
            // the same instance.
            services.put(si.name, svc);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get(); // create, start, postCreate, resume, visible
        // let the screen settle: delayed messages and background work posting back
        long seconds = Long.getLong("launch.seconds", 3);
        int startId = 0;
        for (int i = 0; i < seconds * 10; i++) {
            // The real sleep gives background threads time to run. idleFor advances the main
            // looper clock by 100 ms and runs the messages due by then.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains the queued startService intents each round and delivers them with increasing
            // start ids. Intents for classes not listed in the manifest are ignored.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Service svc = services.get(started.getComponent().getClassName());
                if (svc != null) svc.onStartCommand(started, 0, ++startId);
            }
        }
        // Activities the app starts are not launched, only printed.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started: " + started);
        Intent got = activity.getIntent();
        System.out.println("launched: " + got.getComponent().getClassName() + " action=" + got.getAction() + " data=" + got.getData() + " extras=" + got.getExtras());

        View decor = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named after the activity class, so each run overwrites the previous picture of that
        // activity.
        File png = new File("target/screens/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        printText(decor);
    }

    /** A file of this machine given as file: URI is put on the device's storage, in its media store. */
    private static Uri onDevice(Context app, Uri uri) throws IOException {
        // Only a file: URI that names an existing regular file is copied; any other URI is
        // returned unchanged.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        if (file == null || !file.isFile()) return uri;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        // The title is the name without its last extension, so "song.mp3" gives "song".
        values.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Reads the DATA path the media store gave the new row, then copies the file there so the
        // row points at real content.
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File onDevice = new File(cursor.getString(0));
            onDevice.getParentFile().mkdirs();
            Files.copy(file.toPath(), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Uri.fromFile(onDevice);
        }
    }

    private static void printText(View v) {
        // Hidden views and their whole subtrees are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
        // Visits children depth-first, so texts print in view-tree order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printText(((ViewGroup) v).getChildAt(i));
    }
}
