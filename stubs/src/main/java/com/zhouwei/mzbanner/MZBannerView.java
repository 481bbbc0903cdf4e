/*
 * Pages are shown once each with no looping, auto-play or indicator, unlike the MZBanner library,
 * whose banner can cycle its pages.
 */
package com.zhouwei.mzbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.List;

/**
 * Stand-in for the MZBanner library (names as its callers use them): a plain ViewPager with one
 * page per item.
 */
public class MZBannerView extends ViewPager {

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows items, each page made by a new holder from factory.
     */
    public <T> void setPages(final List<T> items, final MZHolderCreator<? extends MZViewHolder<T>> factory) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                MZViewHolder<T> holder = factory.createViewHolder();
                View page = holder.createView(getContext());
                holder.onBind(getContext(), position, items.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }
}
