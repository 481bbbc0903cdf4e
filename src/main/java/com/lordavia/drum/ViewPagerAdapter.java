/*
 * Pages through a fixed list of pre-built views. instantiateItem adds the view to the container
 * and returns the view itself as the page key, so isViewFromObject is an identity check and
 * destroyItem only detaches it.
 */
package com.lordavia.drum;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages over ready-made views, with one tab title per view.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    /**
     * Indexed in step with views, so it needs one entry per view or getPageTitle throws.
     */
    private List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
