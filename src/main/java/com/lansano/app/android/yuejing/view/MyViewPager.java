/*
 * Subclass of ViewPager that adds no behaviour; both constructors hand their arguments straight to
 * ViewPager.
 */
package com.lansano.app.android.yuejing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 资讯列表头部的图片轮播
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
