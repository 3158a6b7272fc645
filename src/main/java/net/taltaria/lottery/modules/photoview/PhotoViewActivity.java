/*
 * Full-screen image viewer. start() puts the URL list and the first index into the intent.
 * onCreate reads them back into the urls field, which the pager adapter and the "i/n" indicator
 * both read. It falls back to an empty list when none is given and resets an out-of-range index to
 * 0. Each page is an ImageView that Glide fills from its URL, and a tap on it closes the screen.
 * The page listener keeps the indicator in step as the user swipes.
 */
package net.taltaria.lottery.modules.photoview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.LCBaseActivity;

/**
 * 图片预览：全屏翻页显示图片，底部显示 i/n，点击图片关闭
 */
public class PhotoViewActivity extends LCBaseActivity {
    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    private ArrayList<String> urls;
    private TextView tv_indicator;

    /**
     * Any index may be passed; onCreate resets one outside the list to 0. A null list is allowed
     * too, and becomes an empty viewer.
     */
    public static void start(Activity activity, ArrayList<String> urls, int index) {
        Intent intent = new Intent(activity, PhotoViewActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);

        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // With no list the pager has no pages and the indicator stays blank, instead of failing in
        // getCount or showIndicator.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        tv_indicator = (TextView) findViewById(R.id.tv_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_photos);
        viewPager.setAdapter(new PhotoAdapter());
        // Fires only when the page changes, not for the page set first, which is why showIndicator
        // is also called by hand below.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Example: index 5 with three URLs, or index -1, becomes 0.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Position is 0-based: position 0 of three URLs shows "1/3"; an empty list shows "".
        tv_indicator.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView returned by instantiateItem is both the page and its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PhotoViewActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view is added to the pager before loading starts, filling the whole page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads the image in the background, tied to this activity's lifecycle.
            Glide.with(PhotoViewActivity.this).load(urls.get(position)).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same ImageView that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
