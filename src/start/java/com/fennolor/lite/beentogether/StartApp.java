/*
 * Launches the app under Robolectric the way a home-screen launcher would, then dumps the
 * resulting main screen to the console and to a PNG file. The single test resolves the launch
 * intent from the manifest, builds and sets up that activity, and advances the main looper so that
 * delayed work can run before anything is read. Only after that are the text views read through
 * the text helper and the decor view drawn into a bitmap.
 */
package com.fennolor.lite.beentogether;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the Application from the manifest, then the launcher
 * activity through its launcher intent. After the splash it prints what the main screen shows
 * and saves a picture of it to target/main-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component rather than being named
        // here, so whichever activity the manifest marks as launcher is started. If the package
        // has no launcher activity, launch is null and this line throws; asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper is paused, so this runs every message posted or delayed within the next
        // six seconds; views read before it would still show the first screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        System.out.println("Start date: " + text(activity, R.id.text_start_day));
        System.out.println("Days:       " + text(activity, R.id.text_header) + " " + text(activity, R.id.text_day_count)
                + " " + text(activity, R.id.text_footer));
        System.out.println("Lovers:     " + text(activity, R.id.person_left_name) + " & " + text(activity, R.id.person_right_name));
        System.out.println("Love note:\n" + text(activity, R.id.tv_note));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the qualifiers' 360x640 dp at
        // xhdpi (2 px per dp), a full-screen view is 720x1280 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels are drawn only because the class runs in NATIVE graphics mode.
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws FileNotFoundException.
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture:    " + file.getAbsolutePath());
    }

    /**
     * The cast is unchecked: an id with no view gives NullPointerException, and a view that is not
     * a TextView gives ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
