package android.app.wallpaper;

/**
 * Host shim: Robolectric 4.18.1's wallpaper shadow names this class of a later Android release,
 * which SDK 35's android-all lacks; without it WallpaperManager cannot load under the tests.
 */
public final class WallpaperDescription {
}
