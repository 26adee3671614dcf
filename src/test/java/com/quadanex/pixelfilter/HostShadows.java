/*
 * Supplies Robolectric shadows for device behaviour the app's screens rely on. Two empty shadows
 * let the real TabHost and TabSpec code run, and the wallpaper shadow builds a drawable from the
 * system bitmap it stores.
 */
package com.quadanex.pixelfilter;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host settings for Robolectric, named in robolectric.properties: they give the device's part
 * where Robolectric's own shadows leave it out.
 */
public class HostShadows {

    /**
     * Robolectric's TabHost shadow keeps tabs to itself and never adds them to the TabWidget,
     * which the main screen reads back; with this empty shadow the real TabHost runs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * Also empty, so tab specs come from the real TabSpec code that the real TabHost works with.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The wallpaper as a drawable, as a device hands it out; Robolectric only keeps the bitmap. */
    @Implements(WallpaperManager.class)
    public static class WallpaperWithDrawable extends ShadowWallpaperManager {

        @Implementation
        protected Drawable getDrawable() {
            // Reads the system wallpaper kept by ShadowWallpaperManager. With none set, null is
            // passed on rather than a drawable.
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        }
    }
}
