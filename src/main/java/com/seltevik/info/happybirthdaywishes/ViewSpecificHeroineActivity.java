/*
 * Shows a swipeable pager of image URLs taken from Utils.list_specific_hr_image and lets the user
 * share, save or set the current image as wallpaper. Share and save ask for external-storage write
 * permission on Android 6.0 and later, then go through create_directory, which ensures the app
 * folder exists and starts DownloadImage. Wallpaper starts DownloadImage directly from the popup.
 * The chosen action is kept in str_share_save and read later by onPostExecute and save_image, so
 * it must be set before a download starts. DownloadImage fetches the bitmap off the main thread,
 * then saves or shares it, or sets it as wallpaper, and dismisses its progress dialog.
 */
package com.seltevik.info.happybirthdaywishes;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ViewSpecificHeroineActivity extends AppCompatActivity {

    ImageView iv_back, iv_setting;
    Button iv_share, iv_save;
    TextView tv_title;
    private static String root = null;
    /**
     * Holds "share", "save" or "wallpaper", the last action tapped; it stays empty until a button
     * or the popup entry is used.
     */
    String str_share_save="";

    ImageCustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_specific_heroine);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        iv_back = findViewById(R.id.iv_back);
        iv_setting = findViewById(R.id.iv_setting);
        iv_share = findViewById(R.id.iv_share);
        iv_save = findViewById(R.id.iv_save);

        tv_title = findViewById(R.id.tv_title);
        mCustomPagerAdapter = new ImageCustomPagerAdapter(this, Utils.list_specific_hr_image);

        mViewPager = findViewById(R.id.pager);

        mViewPager.setAdapter(mCustomPagerAdapter);
        // The start position indexes the same list that was given to the adapter, so both must
        // refer to the same images.
        mViewPager.setCurrentItem(Utils.pos_specific_heroine);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_more_dialog(v);
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_share_save = "share";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1 is the only one handled in onRequestPermissionsResult; the
                    // grant result there, not this call, starts the download.
                    ActivityCompat.requestPermissions(ViewSpecificHeroineActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // Before Android 6.0, permissions are granted at install time, so the folder
                    // and download steps run at once.
                    create_directory();
                }
            }
        });

        iv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_share_save = "save";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(ViewSpecificHeroineActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    create_directory();
                }

            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code other than 1 is ignored; a denial with no rationale to show ends
        // silently with no download.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    create_directory();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Asked again only while the user may still answer; after "never ask again"
                    // the system refuses at once, and asking again would loop.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return;
            }
        }
    }
    /**
     * Each check uses the same folder path, and only the last check decides. If the folder exists
     * by then, which is normal after the first mkdirs succeeds, the download starts. If it still
     * cannot be made, mkdirs is tried once more and nothing is downloaded, with no message to the
     * user.
     */
    public void create_directory() {

        root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + Utils.file_name);
        // Make sure the path directory exists.
        if (!myDir.exists()) {
            // Make it, if it doesn't exist
            myDir.mkdirs();
        }

        File folder = new File(Environment.getExternalStorageDirectory() +
                "/" + Utils.file_name);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File folder1 = new File(Environment.getExternalStorageDirectory() +
                "/" + Utils.file_name);
        if (!folder1.exists()) {
            folder1.mkdirs();
        } else {
            // The URL is read from the page on screen at the moment of the call, so swiping during
            // the download does not change which image is handled.
            new DownloadImage().execute(Utils.list_specific_hr_image.get(mViewPager.getCurrentItem()));
        }

    }

    /**
     * Writes the bitmap as a PNG in the app folder, then either opens a share chooser or shows a
     * toast, depending on str_share_save. When nothing could be written, it only says so.
     */
    public void save_image(Bitmap bmp) {
        String path = "";

        // Both branches build the same folder path. save_image is only reached from onPostExecute
        // for these two values, so path is always set.
        if (str_share_save.equals("share")) {
            path = Environment.getExternalStorageDirectory().toString() + "/" + Utils.file_name;
        }

        if (str_share_save.equals("save")) {
            path = Environment.getExternalStorageDirectory().toString() + "/" + Utils.file_name;
        }

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The name has second precision, so two saves within the same second get the same name and
        // the second one overwrites the first. No colons: external storage may not accept them.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String formattedDate = df.format(c.getTime());
        String save_file_name = formattedDate + ".png";

        File file_path = new File(path, save_file_name);

        // A null bitmap from a failed download throws inside this try, as does a failed write.
        // The user is then told so, and nothing is scanned, shared or reported saved.
        try {
            FileOutputStream fos = new FileOutputStream(file_path);
            try {
                // compress reports failure by returning false, so it is turned into an exception
                // to share the single failure toast. The finally block closes the stream even if
                // compress throws.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("Could not write " + file_path);
                }
            } finally {
                fos.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }

        // The new file is handed to the media scanner so gallery apps can list it; the completion
        // listener does nothing.
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file_path.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        // The scan-file broadcast is a second request to index the same file, made alongside the
        // scanFile call.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file_path)));

        if (str_share_save.equals("share")) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            Uri imageUri = Uri.fromFile(file_path);
            sharingIntent.setType("image/jpeg");

            sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The chooser lets the user pick the receiving app; the file is already written and
            // stays in the folder whether or not anything is shared.
            startActivity(Intent.createChooser(sharingIntent, "Share image using"));
        }

        if (str_share_save.equals("save")) {
            Toast.makeText(getApplicationContext(), "Image Successfully saved", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. A task
     * instance runs only once, so every action creates a new one. It writes the outer
     * mProgressDialog and reads str_share_save when it finishes.
     */
    class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(ViewSpecificHeroineActivity.this);

            //title of the dialog is set
            mProgressDialog.setTitle("Download Image");
            //message of the dialog is set
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            //show the progress dialog
            mProgressDialog.show();

        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used; each caller passes exactly one.
            String imageURL = urls[0];

            // Stays null when the URL is bad, the connection fails, an exception is thrown, or the
            // data does not decode. Callers must handle null: save_image through its try and the
            // wallpaper branch through its explicit check.
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (str_share_save.equals("share")) {
                save_image(result);
            }

            if (str_share_save.equals("save")) {
                save_image(result);
            }

            if (str_share_save.equals("wallpaper")) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    // A null bitmap is turned into an IOException so a failed download and a
                    // failed setBitmap show the same toast.
                    if (result == null) {
                        throw new IOException("The image could not be downloaded");
                    }
                    wallpaperManager.setBitmap(result);
                    Toast.makeText(getApplicationContext(), "Wallpaper is set successfully", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Wallpaper could not be set", Toast.LENGTH_SHORT).show();
                }
            }

            // the dialog is dismissed once the image has been handled
            mProgressDialog.dismiss();

        }
    }

    /**
     * Does the same fetch and decode as doInBackground, returning null on any exception, but it
     * blocks the calling thread for the whole download.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        try {
            InputStream input = new URL(imageUrl).openStream();
            // Decode Bitmap
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens a popup with a set-wallpaper entry, anchored below the tapped view and 20 pixels
     * lower.
     */
    public void show_more_dialog(View v) {
        final PopupWindow pwindow = new PopupWindow(this);
        // A background, together with the focusable and outside-touchable flags set below, lets a
        // tap outside or the back key close the popup.
        pwindow.setBackgroundDrawable(new BitmapDrawable());
        View contentView = getLayoutInflater().inflate(R.layout.dialog_set_wallpaper, null);
        pwindow.setContentView(contentView);

        LinearLayout ll_set_wallpaper = contentView.findViewById(R.id.ll_set_wallpaper);

        ll_set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();

                // Set before execute because onPostExecute reads it once the download finishes.
                str_share_save = "wallpaper";

                new DownloadImage().execute(Utils.list_specific_hr_image.get(mViewPager.getCurrentItem()));

            }
        });


        pwindow.setFocusable(true);

        pwindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        pwindow.setOutsideTouchable(true);

        pwindow.showAsDropDown(v, 0, 20);
    }

    private boolean isNetworkAvailable() {                      //Function to check network status
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that exists but is not connected
        // also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();        //it checks network availability status
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
