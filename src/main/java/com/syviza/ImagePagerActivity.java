/*
 * A paged image viewer. It reads a start index and a URL array from the launching intent and gives
 * the URLs to an adapter that builds one ImageDetailFragment per page. It keeps an indicator text
 * filled with the 1-based page number and the page count. The current page is saved in
 * onSaveInstanceState and restored in onCreate, so recreation keeps the user's place.
 */
package com.syviza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;

public class ImagePagerActivity extends FragmentActivity{
    private HackyViewPager pager;
    private int currentIndex;
    private TextView indicatorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Falls back to page 0 when the intent has no index.
        currentIndex = getIntent().getIntExtra("image_index", 0);
        String[] urls = getIntent().getStringArrayExtra("image_urls");
        pager = (HackyViewPager) findViewById(R.id.pager);
        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(getSupportFragmentManager(), urls);
        pager.setAdapter(pagerAdapter);
        indicatorText = (TextView) findViewById(R.id.indicator);
        // The first text always uses page 1. onPageSelected rewrites it when the page changes:
        // position 2 of 5 URLs is formatted as 3 and 5.
        String text = getString(R.string.viewpager_indicator, 1, pager.getAdapter().getCount());
        indicatorText.setText(text);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String text = getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount());
                indicatorText.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A saved position overrides the intent index, so after recreation the pager returns to
        // the page last shown.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        pager.setCurrentItem(currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_POSITION", pager.getCurrentItem());
    }

    /**
     * Builds pages on demand from the URL array; each page is a new ImageDetailFragment.
     */
    private class UrlPagerAdapter extends FragmentStatePagerAdapter {
        public String[] urls;

        public UrlPagerAdapter(FragmentManager fm, String[] urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A missing URL array gives zero pages instead of a NullPointerException.
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Surrounding whitespace is stripped from each URL before it is handed to the
            // fragment.
            String url = urls[position].trim();
            return ImageDetailFragment.newInstance(url);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Left empty so pages are never removed
        }
    }
}
