/*
 * Runs as a JUnit test under Robolectric, with native graphics on a 360 by 640 dp xhdpi screen.
 * After the activity is set up, it polls the main looper until the home tab text appears, then
 * prints the visible texts and renders the decor view to a PNG.
 */
package com.zenrito.satxbs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenrito.satxbs.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in servers, launches MainActivity, waits until the
 * home tab has loaded, prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServers();
        // setup() drives the activity through create, start and resume, so its views exist before
        // the wait.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The test fails after ten seconds if the text never appears.
        TestSupport.waitUntil("the home tab", () -> TestSupport.screenText(root).contains("官方真题"));
        System.out.println("----- screen -----\n" + TestSupport.screenText(root) + "------------------");
        // At xhdpi's density of 2, 720 by 1280 px is 360 by 640 dp, matching the configured
        // qualifiers. Measuring and laying out here fixes that size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The target folder must already
        // exist, or FileOutputStream throws.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
