/*
 * Supplies a ViewPager with one ImageView page per URL in the list. instantiateItem adds an empty
 * ImageView to the container at once and starts an AsyncTask that fetches the bitmap through the
 * hosting activity's getBitmapFromURL; onPostExecute sets the bitmap on the UI thread. The
 * returned ImageView is itself the page key, which is why isViewFromObject compares by identity
 * and destroyItem can remove the object directly. The context must be a
 * ViewSpecificHeroineActivity, or the cast in doInBackground throws.
 */
package com.seltevik.info.happybirthdaywishes;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per image URL. Each page is an ImageView whose bitmap the activity's getBitmapFromURL
 * downloads off the UI thread.
 */
public class ImageCustomPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<String> mImageUrls;

    public ImageCustomPagerAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(mContext);
        container.addView(imageView);

        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                return ((ViewSpecificHeroineActivity) mContext).getBitmapFromURL(urls[0]);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                imageView.setImageBitmap(result);
            }
        }.execute(mImageUrls.get(position));

        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
