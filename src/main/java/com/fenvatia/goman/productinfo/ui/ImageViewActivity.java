/*
 * Full-screen gallery that pages through the images passed in the "imagelist" intent extra.
 * onCreate wires the views through init, measures the screen width, then sets a GuidePageAdapter
 * on the ViewPager. The adapter builds each page with initLayoutImage, which asks AsyncImageLoader
 * for the base URL plus a size suffix chosen by width. A counter shows the current page as
 * "n/total". GuidePageChangeListener keeps it current, and so do the left and right buttons in
 * onClick, which also step the pager.
 */
package com.fenvatia.goman.productinfo.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.model.ImageInfo;
import com.fenvatia.goman.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ImageViewActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    /**
     * Pages kept for reuse; instantiateItem takes one from here when the list holds an entry at
     * the requested position.
     */
    private List<LinearLayout> pageViews;
    private ArrayList<ImageInfo> imageList;
    private TextView tvImagecount;
    /**
     * Width in pixels, used to choose the size suffix in initLayoutImage.
     */
    private int screen_width;
    private AsyncImageLoader asyncImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_image);
        // init must run first, because it assigns viewPager and tvImagecount, which the lines
        // below use.
        init();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Overwrites the width that init read from the display, so this metrics value is the one
        // used for image URLs.
        screen_width = dm.widthPixels;
        // The extra is required: getCount and the counter below call size() on this list directly.
        imageList = getIntent().getParcelableArrayListExtra("imagelist");
        pageViews = new ArrayList<LinearLayout>();
        GuidePageAdapter guidePageAdapter = new GuidePageAdapter();
        viewPager.setAdapter(guidePageAdapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // The pager opens on the first page, so the counter starts at 1 over the list size; a list
        // of 5 shows "1/5".
        tvImagecount.setText("1/" + imageList.size());
    }

    private void init() {
        findViewById(R.id.title_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.big_pic);

        tvImagecount = (TextView) findViewById(R.id.tvImagecount);
        findViewById(R.id.title).setBackgroundResource(R.drawable.commodity_image_background);
        screen_width = getWindowManager().getDefaultDisplay().getWidth();

        // Loader jobs run on the application's shared fast thread pool.
        asyncImageLoader = new AsyncImageLoader(((GoManApplication) getApplication())
                .getFastThreadPool());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Inflates one page and starts loading its image. loadImage gets the download as a Callable
     * and a callback for the result. A non-null return value is shown at once. The callback later
     * sets the bitmap, or the loading drawable when the bitmap is null. It posts its change with
     * runOnUiThread so the view is touched on the UI thread.
     */
    private LinearLayout initLayoutImage(String url) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ImageViewActivity.this)
                .inflate(R.layout.commodity_image_item, null);
        final ImageView ivCommodity = (ImageView) linearLayout.findViewById(R.id.iv_commodity);
        // For example a base URL ending in "/a" on a 720-pixel-wide screen becomes one ending in
        // "/a_310x310.jpg".
        final String newUrl = url + ImageInfo.getMapDimens(screen_width);
        final Bitmap cacheImage = asyncImageLoader.loadImage(newUrl, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return asyncImageLoader.loadImageFromUrl(newUrl, ImageViewActivity.this);
            }
        }, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(final Bitmap imageBitmap, final String imageUrl) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageBitmap != null) {
                            ivCommodity.setImageBitmap(imageBitmap);
                        } else {
                            ivCommodity.setImageResource(R.drawable.loading);
                        }
                    }
                });
            }
        });

        if (cacheImage != null) {
            ivCommodity.setImageBitmap(cacheImage);
        }
        return linearLayout;
    }

    class GuidePageAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the page instantiateItem returned for this position.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            LinearLayout pageView = null;
            // Reuses a page only when pageViews has an entry at this index. With an empty list,
            // size() - 1 is -1, so position 0 and every later one builds a new page.
            if (pageViews.size() - 1 < position) {
                pageView = initLayoutImage(imageList.get(position).getUrl());
            } else {
                pageView = pageViews.get(position);
            }
            ((ViewPager) container).addView(pageView);
            // The page view itself is the key object. That is why isViewFromObject compares by
            // identity and destroyItem removes the object directly.
            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions are zero-based, so page index 2 shows as "3/total".
            tvImagecount.setText((position + 1) + "/" + imageList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // Steps back only when not on the first page and forward only when not on the
                // last, so the index stays within 0 to size - 1. The counter is updated here as
                // well.
                int index = viewPager.getCurrentItem();
                if (index > 0) {
                    index = index - 1;
                    viewPager.setCurrentItem(index, true);
                    tvImagecount.setText((index + 1) + "/" + imageList.size());
                }
                break;
            case R.id.btn_right:
                index = viewPager.getCurrentItem();
                if (index < imageList.size() - 1) {
                    index = index + 1;
                    viewPager.setCurrentItem(index, true);
                    tvImagecount.setText((index + 1) + "/" + imageList.size());
                }
                break;
            // The title back control closes the gallery.
            case R.id.title_left:
                finish();
                break;
        }
    }
}
