/*
 * A ViewPager with the two constructors needed to create it from code and from layout XML, plus a
 * package-visible activeView field that this class itself never reads or sets.
 */
package com.mivorio.dev518376.app501477;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager. activeView is the page view in use; a page change drops it.
 */
public class PhotoViewPager extends ViewPager {
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
