// Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which
// android-all 15 lacks; an empty class of this name lets WallpaperManager load under SDK 35.
package android.app.wallpaper;

/**
 * Declares no members, so it only satisfies class loading, not any use of the real class's API.
 */
public class WallpaperDescription {
}
