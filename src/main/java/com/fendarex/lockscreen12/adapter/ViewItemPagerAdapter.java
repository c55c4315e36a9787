/*
 * Pages a fixed list of prebuilt holders in a ViewPager. Each page adds its holder's existing view
 * to the container and removes it on destroy, and that view is returned as the page key, so
 * isViewFromObject is a reference check.
 */
package com.fendarex.lockscreen12.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fendarex.lockscreen12.theme.BaseViewHolder2;

import java.util.List;

public class ViewItemPagerAdapter extends PagerAdapter {

    private List<BaseViewHolder2> items;

    public ViewItemPagerAdapter(List<BaseViewHolder2> items) {
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance is added each time its page is created, so it must have no parent
        // at that moment or addView throws.
        container.addView(items.get(position).getView());
        return items.get(position).getView();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(items.get(position).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
