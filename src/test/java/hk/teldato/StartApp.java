package hk.teldato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here: the launcher the manifest names is started as a device
 * starts it, and a picture of its first screen is saved as target/start-screen.png. Not a test: the README's
 * start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher's name comes from the manifest's launch intent, and that class must be an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a device launch
        // does.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work the launch posted, so the first screen is complete before it is drawn.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // createBitmap needs a width and height of at least 1, so the decor view must already be
        // laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        // Relative to the working directory; the target directory must already exist or the stream
        // cannot open.
        File file = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + launcher.getName() + "; its screen is in " + file.getAbsolutePath());
    }
}
