package com.tencent.adsdk.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * Pager adapter whose pages are single views that are kept for reuse once their page is
 * destroyed. Subclasses size the container and bind a view to a position.
 */
public abstract class ScrollPagerAdapter extends PagerAdapter {

    private final LinkedList<View> mRecycledViews = new LinkedList<View>();

    public abstract ViewGroup getContainer(ViewGroup container, int position);

    /**
     * Binds position to cacheView (a recycled page, or null for a new one) and returns the view.
     */
    public abstract View getView(int position, View cacheView, ViewGroup root);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup root = getContainer(container, position);
        View view = getView(position, mRecycledViews.poll(), root);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
