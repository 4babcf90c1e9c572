// Stand-in for youth Banner (com.youth.banner, not served): only the members this app calls.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of images, one page per entry of setImages, built by start(). Page positions are the
 * images' real indexes. With auto play on, the next page (wrapping to the first) is shown every
 * delay while the banner is attached.
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final List<ImageView> imageViews = new ArrayList<>();
    private ImageLoader imageLoader;
    private List<?> imageUrls = new ArrayList<>();
    private boolean autoPlay = true;
    private int delayTime = 2000;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow() && imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        return this;
    }

    /**
     * This stand-in draws no indicator, which is style 0, the only one the app asks for.
     */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    /**
     * Builds one page per image through the ImageLoader and shows the first.
     */
    public Banner start() {
        imageViews.clear();
        for (Object path : imageUrls) {
            ImageView imageView = imageLoader.createImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(getContext(), path, imageView);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = imageViews.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(0);
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (autoPlay) {
            postDelayed(autoPlayTask, delayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }
}
