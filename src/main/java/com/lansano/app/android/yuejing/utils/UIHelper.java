/*
 * Shared int codes 1 to 4 that name the load state of a paged list.
 */
package com.lansano.app.android.yuejing.utils;

public class UIHelper {
	public static final int LISTVIEW_DATA_MORE = 0x01; // 上拉加载更多
	public static final int LISTVIEW_DATA_LOADING = 0x02; // 正在加载
	public static final int LISTVIEW_DATA_FULL = 0x03; // 数据已经全部加载完毕,没有更多数据
	public static final int LISTVIEW_DATA_EMPTY = 0x04; // 第一次进入页面,没有数据,显示空
}
