package musicplayer.musicapps.music.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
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

/**
 * The start: mvn -B -q test -Dtest=Launch [-Dlaunch.action=A] [-Dlaunch.data=URI]
 * [-Dlaunch.extra.KEY=VALUE]... [-Dlaunch.qualifiers=Q] [-Dlaunch.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        if (System.getProperty("launch.qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers"));
        Application app = RuntimeEnvironment.getApplication();
        // the device's media store: Robolectric's, with the columns of a device's that it lacks
        MediaStoreRows.addMissingColumns(app);
        // the user's part: storage access granted to the app
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the MAIN/LAUNCHER activity of the manifest, found as a home screen finds it
        Intent intent = Objects.requireNonNull(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), "no MAIN/LAUNCHER activity");
        String action = System.getProperty("launch.action");
        if (action != null) intent = new Intent(action).setComponent(intent.getComponent());
        if (System.getProperty("launch.data") != null) intent.setData(Uri.parse(System.getProperty("launch.data")));
        for (String k : System.getProperties().stringPropertyNames())
            if (k.startsWith("launch.extra.")) intent.putExtra(k.substring("launch.extra.".length()), System.getProperty(k));

        // the system's part: each service of the manifest exists, answers bindService with its binder
        // and gets the intents that startService sends it
        Map<String, Service> services = new HashMap<>();
        for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent bind = new Intent().setClassName(app, si.name);
            Service svc = Robolectric.buildService(Class.forName(si.name).asSubclass(Service.class), bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), svc.onBind(bind));
            services.put(si.name, svc);
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get(); // create, start, postCreate, resume, visible
        // let the screen settle: delayed messages and background work posting back
        long seconds = Long.getLong("launch.seconds", 3);
        int startId = 0;
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                Service svc = services.get(started.getComponent().getClassName());
                if (svc != null) svc.onStartCommand(started, 0, ++startId);
            }
        }
        Intent got = activity.getIntent();
        System.out.println("launched: " + got.getComponent().getClassName() + " action=" + got.getAction() + " data=" + got.getData() + " extras=" + got.getExtras());

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + cls.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        printText(decor);
    }

    private static void printText(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printText(((ViewGroup) v).getChildAt(i));
    }
}
