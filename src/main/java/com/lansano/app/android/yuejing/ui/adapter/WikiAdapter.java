/*
 * Binds Wiki items to list rows that show a title and description, and highlights one row with the
 * newsselbg color. The highlighted row is the value GlobalApp's getGcommonposition returns, read
 * fresh on each getView call, so changing that value and refreshing the list moves the highlight.
 */
package com.lansano.app.android.yuejing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.Wiki;

import java.util.ArrayList;

public class WikiAdapter extends BaseAdapter {
	private GlobalApp mApplication;
	private ArrayList<Wiki> etiologyList;
	private LayoutInflater inflater;
	private Context mContext;

	public WikiAdapter(Context context,
			ArrayList<Wiki> list) {
		this.etiologyList = list;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		mApplication = (GlobalApp) context.getApplicationContext();
	}

	public int getCount() {
		return etiologyList.size();
	}

	/**
	 * Returns the row index itself, not the Wiki.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int selectedPosition = mApplication.getGcommonposition();
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wiki_list_item, null);
			holder = new ViewHolder();

			if (convertView != null) {
				holder.rlBg = (RelativeLayout) convertView
						.findViewById(R.id.rl_wiki_item);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_wiki_title);
				holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_wiki_desc);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the color, because a recycled row may still carry the highlight from
		// the position it showed before.
		if (selectedPosition == position) {
			holder.rlBg.setBackgroundColor(mContext.getResources().getColor(
					R.color.newsselbg));
		} else {
			holder.rlBg.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		}

		// 绑定数据
		Wiki wiki = etiologyList.get(position);
		holder.tvTitle.setText(wiki.title);
		// The HTML entities &ldquo; and &rdquo; in the description become plain double quotes, so
		// &ldquo;A&rdquo; shows as "A".
		holder.tvDesc.setText(wiki.description.replace("&ldquo;", "\"").replace("&rdquo;", "\""));

		return convertView;
	}

	class ViewHolder {
		RelativeLayout rlBg;
		TextView tvTitle;
		TextView tvDesc;
	}
}
