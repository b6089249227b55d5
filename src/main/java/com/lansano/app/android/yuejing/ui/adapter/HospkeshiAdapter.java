/*
 * Binds the keshi field of Hospexpert entries to single-name rows. The selected row is the one
 * whose one-based position, as a string, equals GlobalApp.getGhospkeshipos(). The application is
 * read from the context on each getView, so the highlight follows the stored value at the next
 * redraw.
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

public class HospkeshiAdapter extends BaseAdapter {

    private Context mContext;

    private List<Hospexpert> keshiList;

    private LayoutInflater inflater;

    public HospkeshiAdapter(Context c, List<Hospexpert> keshilist) {
        mContext = c;
        keshiList = keshilist;
        inflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {

        return keshiList.size();
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId return the position itself.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GlobalApp gla = (GlobalApp) mContext.getApplicationContext();
        String gposition = gla.getGhospkeshipos();
        ViewHolder holder;
        // Inflation and child lookups happen only when there is no recycled view. Otherwise the
        // tagged holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hospkeshilist_group, null);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.tvName = (TextView) convertView.findViewById(R.id.hospname);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.rb = (RelativeLayout) convertView.findViewById(R.id.relhosp);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Hospexpert keshi = keshiList.get(position);
        holder.tvName.setText(keshi.keshi);
        // Positions are zero-based but the stored value is one-based. For example, a stored "3"
        // highlights position 2, the third row. A null stored value matches no row.
        if(String.valueOf(position+1).equals(gposition)){
         holder.rb.setBackgroundColor(mContext.getResources().getColor(R.color.topbarbg));   
         holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
         holder.rb.setBackgroundColor(mContext.getResources().getColor(R.color.white));  
         holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The icon uses the same one-based test: ico1_2 for the selected row and ico1_1 for the
        // others.
        if(String.valueOf(position+1).equals(gposition)){
           holder.img.setImageResource(R.drawable.ico1_2);
        }else{
            holder.img.setImageResource(R.drawable.ico1_1);
        }
        return convertView;
    }

    /**
     * Holds the row's background layout, name text and icon so recycled rows skip findViewById.
     */
    class ViewHolder {
        RelativeLayout rb;
        TextView tvName;
        ImageView img;
    }


}
