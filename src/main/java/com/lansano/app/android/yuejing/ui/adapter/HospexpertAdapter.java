/*
 * Binds Hospexpert entries to rows that show expertname, zhicheng, zhiliaojibing and id. The row
 * whose id equals the string from GlobalApp.getGhospexpertpos() is highlighted. Selection is
 * matched by expert id rather than by position, so the highlight follows the expert if the list
 * order changes. The application object is fetched from the context on every getView, so a changed
 * stored value shows on the next redraw.
 */
package com.lansano.app.android.yuejing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.Hospexpert;

import java.util.List;

public class HospexpertAdapter extends BaseAdapter {

    private Context mContext;

    private List<Hospexpert> expertList;

    private LayoutInflater inflater;

    public HospexpertAdapter(Context c, List<Hospexpert> experts) {
        mContext = c;
        expertList = experts;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return expertList.size();
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId both return the position itself, not the expert.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalApp gla = (GlobalApp) mContext.getApplicationContext();
        String gposition = gla.getGhospexpertpos();
        ViewHolder holder;
        // A holder is built only for a newly inflated view. Recycled views get theirs back through
        // getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hospexpertlist_group, null);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.tvName = (TextView) convertView.findViewById(R.id.hospname);
                holder.tvLevel = (TextView) convertView.findViewById(R.id.hosplevel);
                holder.tvId = (TextView) convertView.findViewById(R.id.id);
                holder.tvZhuzhititle = (TextView) convertView
                        .findViewById(R.id.zhuzhititle);
                holder.tvZhuzhi = (TextView) convertView.findViewById(R.id.zhuzhi);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.rb = (RelativeLayout) convertView.findViewById(R.id.relhosp);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Hospexpert expert = expertList.get(position);
        holder.tvName.setText(expert.expertname);
        holder.tvLevel.setText(expert.zhicheng);
        holder.tvZhuzhi.setText(expert.zhiliaojibing);
        // The id is written into tvId as text, so it must be a String or setText fails to resolve
        // the way it does here.
        holder.tvId.setText(expert.id);

        // expert.id must not be null. A null stored value simply leaves every row unhighlighted.
        // Both branches reset all colors so recycled rows lose stale styling.
        if (expert.id.equals(gposition)) {
            holder.rb.setBackgroundColor(mContext.getResources().getColor(
                    R.color.topbarbg));
            holder.tvName.setTextColor(mContext.getResources()
                    .getColor(R.color.white));
            holder.tvLevel.setTextColor(mContext.getResources()
                    .getColor(R.color.white));
            holder.tvZhuzhititle.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            holder.tvZhuzhi.setTextColor(mContext.getResources().getColor(
                    R.color.white));

        } else {
            holder.rb.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.white));
            holder.tvName.setTextColor(mContext.getResources()
                    .getColor(R.color.black));
            holder.tvLevel.setTextColor(mContext.getResources()
                    .getColor(R.color.black));
            holder.tvZhuzhititle.setTextColor(mContext.getResources().getColor(
                    R.color.black));
            holder.tvZhuzhi.setTextColor(mContext.getResources().getColor(
                    R.color.black));
        }

        // The same id test picks the icon: ico1_2 for the selected row and ico1_1 for the others.
        if (expert.id.equals(gposition)) {
            holder.img.setImageResource(R.drawable.ico1_2);
        } else {
            holder.img.setImageResource(R.drawable.ico1_1);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, including tvZhuzhititle, which is recolored but never given
     * text here.
     */
    class ViewHolder {
        RelativeLayout rb;
        TextView tvName;
        TextView tvLevel;
        TextView tvId;
        TextView tvZhuzhititle;
        TextView tvZhuzhi;
        ImageView img;

    }


}
