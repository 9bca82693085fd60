/*
 * Robolectric tests that drive ViewSpecificHeroineActivity as the app's launch screen. open writes
 * two PNGs of widths 3 and 5, puts their file URIs into Utils and launches the activity; a
 * bitmap's width then tells which image was used, with 5 meaning index 1. AsyncTasks run inline
 * and idle drains the main looper so that posted results land before assertions. Save, share and
 * denial tests answer the permission request with code 1 by calling onRequestPermissionsResult
 * directly, then inspect the Utils.file_name folder under external storage.
 */
package com.seltevik.info.happybirthdaywishes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewSpecificHeroineActivityTest {

    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Background work now runs at once on the calling thread; onPostExecute is still posted to
        // the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The earlier screen's part: two images of 3 and 5 pixels' width, and the chosen index. */
    private ViewSpecificHeroineActivity open(int position) throws Exception {
        // Clearing keeps the list at exactly two entries, even if static state is left from an
        // earlier test.
        Utils.list_specific_hr_image.clear();
        for (int width : new int[]{3, 5}) {
            File png = tmp.newFile(width + ".png");
            ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", png);
            // These are file: URIs, so getBitmapFromURL reads local files through URL handling,
            // with no network.
            Utils.list_specific_hr_image.add(png.toURI().toString());
        }
        Utils.pos_specific_heroine = position;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the manifest makes this activity the launcher entry, so the test starts it the
        // way the system would.
        assertEquals(ViewSpecificHeroineActivity.class.getName(), launch.getComponent().getClassName());
        ViewSpecificHeroineActivity activity =
                Robolectric.buildActivity(ViewSpecificHeroineActivity.class, launch).setup().get();
        // Lets the adapter's page loads post their bitmaps to the ImageViews.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithOnePagePerImageAtTheChosenIndex() throws Exception {
        ViewSpecificHeroineActivity activity = open(1);

        assertEquals(2, activity.mViewPager.getAdapter().getCount());
        assertEquals(1, activity.mViewPager.getCurrentItem());
        Set<Integer> widths = new HashSet<>();
        // With only two pages both are children of the pager, so both widths appear; the set
        // ignores child order.
        for (int i = 0; i < activity.mViewPager.getChildCount(); i++) {
            ImageView page = (ImageView) activity.mViewPager.getChildAt(i);
            widths.add(((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        }
        assertEquals(Set.of(3, 5), widths);
        // Only prints; it asserts nothing.
        System.out.println("Opened " + activity.tv_title.getText() + " with "
                + activity.mViewPager.getAdapter().getCount() + " pages at page "
                + activity.mViewPager.getCurrentItem());
    }

    @Test
    public void backFinishesTheScreen() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        activity.iv_back.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Taps the button, answers the permission request granted and lets the download finish. */
    private File tapAndGrant(ViewSpecificHeroineActivity activity, View button) {
        // Page 1 is the 5-pixel image, so the width check below proves the current page, not the
        // first, was saved.
        activity.mViewPager.setCurrentItem(1);
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(WRITE[0], request.requestedPermissions[0]);
        // Robolectric records the request but never answers it, so the grant is delivered by hand.
        activity.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // The dialog must be dismissed once the save task has run.
        assertFalse(activity.mProgressDialog.isShowing());
        File[] saved = new File(Environment.getExternalStorageDirectory(), Utils.file_name).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertFalse(saved[0].getName().contains(":"));
        assertEquals(5, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        return saved[0];
    }

    @Test
    public void saveWritesTheCurrentImage() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        tapAndGrant(activity, activity.iv_save);
        assertEquals("Image Successfully saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheSavedFileThroughAChooser() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        File saved = tapAndGrant(activity, activity.iv_share);

        // Returns the most recently started intent, which must be the chooser started after the
        // permission request.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the file URI of the file that was just written.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void refusedPermissionIsAskedAgainUnlessNeverToBeAsked() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        // With the default of no rationale to show, a denial must not ask again; null means no
        // request was recorded since launch.
        activity.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        // Once the rationale flag is true, the same denial must re-request the permission with
        // code 1.
        activity.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_DENIED});

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(WRITE[0], request.requestedPermissions[0]);
        // Nothing was granted, so the save folder was never created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), Utils.file_name).exists());
    }

    @Test
    public void failedDownloadIsNeitherSharedNorReportedSaved() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        // Deleting the first image's file makes the download for current page 0 fail.
        new File(new java.net.URI(Utils.list_specific_hr_image.get(0))).delete();
        activity.iv_share.performClick();
        activity.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        // The permission request is the last thing started: no chooser came after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupRowSetsTheCurrentImageAsWallpaper() throws Exception {
        ViewSpecificHeroineActivity activity = open(1);
        activity.iv_setting.performClick();
        View row = null;
        // The popup opened by iv_setting lives in a window of its own, so every root view is
        // searched for the row.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.findViewById(R.id.ll_set_wallpaper) != null) {
                row = window.findViewById(R.id.ll_set_wallpaper);
            }
        }
        assertNotNull(row);
        row.performClick();
        idle();

        WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
        // Opened at index 1, so the wallpaper must be the 5-pixel image.
        assertEquals(5, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals("Wallpaper is set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getBitmapFromUrlIsNullWhenTheUrlCannotBeOpened() throws Exception {
        ViewSpecificHeroineActivity activity = open(0);
        assertEquals(3, activity.getBitmapFromURL(Utils.list_specific_hr_image.get(0)).getWidth());
        // A file that cannot be opened must give null rather than throw.
        assertNull(activity.getBitmapFromURL(new File(tmp.getRoot(), "missing.png").toURI().toString()));
    }
}
