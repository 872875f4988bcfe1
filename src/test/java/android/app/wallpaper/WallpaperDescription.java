package android.app.wallpaper;

/**
 * Test host fix: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its method
 * signatures, which SDK 35 (the tests' Android) lacks; without it WallpaperManager cannot load.
 */
public final class WallpaperDescription {
}
