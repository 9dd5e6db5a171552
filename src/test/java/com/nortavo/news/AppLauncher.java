/*
 * Test that mimics a cold start. It resolves the package's MAIN/LAUNCHER activity and shows it for
 * one second, then waits until that screen starts another activity and shows the new one for three
 * seconds. Each screen is drawn into a bitmap and written as a PNG.
 */
package com.nortavo.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The launcher's part (README's start command): launcher activity, then the one it opens; prints and saves each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = show(intent, 1000);
        // getNextStartedActivity consumes the recorded intent, so the loop checks every 100 ms and
        // ends on the first activity the launcher screen starts.
        while ((intent = shadowOf(screen).getNextStartedActivity()) == null) {
            run(100);
        }
        show(intent, 3000);
    }

    /** Starts the activity, lets it run for millis (its timers and the network in real time), prints and saves it. */
    private static Activity show(Intent intent, long millis) throws Exception {
        // setup drives the activity through create, start, resume and visible.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        run(millis);
        String name = screen.getClass().getSimpleName();
        View root = screen.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels in this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("showing: " + name + ", saved as target/screen-" + name + ".png");
        return screen;
    }

    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 20 ms of wall time so network threads can progress, and advances the
        // looper clock by 20 ms so timers fire. millis rounds up to whole steps, so 30 gives two
        // steps, or 40 ms.
        for (long spent = 0; spent < millis; spent += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
