/*
 * Launches each of the app's launcher activities in turn and saves a PNG screenshot of its window.
 * For each entry it builds an explicit launch intent, then drives the activity through setup. It
 * pumps Host, draws the decor view into a bitmap and writes the file. Finally it tears the
 * activity down before the next entry.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user's launcher would: each launcher entry of the installed manifest from
 * its launch intent, with Host running the services it starts and binds, and saves a screenshot
 * of each screen to target/screenshots/&lt;activity&gt;.png. Not a test (the plain run skips it):
 * mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package keeps other installed launchers out of the
        // loop.
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(Host.app().getPackageName());
        final File folder = new File("target/screenshots");
        folder.mkdirs();
        // Each launcher activity in the manifest is one loop pass and produces one screenshot.
        for (ResolveInfo entry : Host.app().getPackageManager().queryIntentActivities(launcher, 0)) {
            final ActivityInfo info = entry.activityInfo;
            // Copies the launcher action and category and adds an explicit component, as a
            // launcher would.
            final Intent launch = new Intent(launcher).setClassName(info.packageName, info.name);
            // Host is installed again for every entry, before that entry's activity is built.
            Host.install();
            // asSubclass throws ClassCastException if a launcher entry does not name an Activity
            // subclass; setup drives the activity through create, start and resume.
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), launch).setup();
            // Pumping runs the work that the activity's services queued, so the screenshot shows
            // the screen after it.
            Host.pump();
            final View screen = controller.get().getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height makes
            // createBitmap throw.
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Files are named by simple class name, so two activities with the same simple name
            // overwrite one screenshot.
            final File png = new File(folder, controller.get().getClass().getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(info.name + " -> " + png);
            controller.pause().stop().destroy();
        }
    }
}
