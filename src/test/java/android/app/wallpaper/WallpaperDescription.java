// Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16, which SDK 35 lacks;
// without it the shadow cannot load and WallpaperManager fails under the tests.
package android.app.wallpaper;

public final class WallpaperDescription {
}
