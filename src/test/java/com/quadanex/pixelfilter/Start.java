/*
 * Renders the launched screen off-screen: the decor view is drawn through a Canvas into an
 * ARGB_8888 bitmap of its own size, and that bitmap is written out as a PNG.
 */
package com.quadanex.pixelfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quadanex.pixelfilter.business.PixelFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; the README's start command runs it): launches PixelFilterActivity
 * under Robolectric as the launcher does, lets its first preview finish, and writes a screenshot
 * of the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppHarness.newInstall();
        PixelFilterActivity activity = AppHarness.launchMain();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view after launch. A zero width or height would make
        // createBitmap throw, so the layout must already have run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws FileNotFoundException.
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
