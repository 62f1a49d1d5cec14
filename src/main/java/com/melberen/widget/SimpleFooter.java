/*
 * Load-more footer that reuses the header's status line and busy dot unchanged.
 */
package com.melberen.widget;

import android.content.Context;

/**
 * ZrcListView 的加载更多脚：与下拉刷新头相同的一行状态文字
 */
public class SimpleFooter extends SimpleHeader {

    public SimpleFooter(Context context) {
        super(context);
    }
}
