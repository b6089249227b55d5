/*
 * Binds news items held as string maps to rows. The maps are keyed by id, smallpic, title,
 * description, money and click. The row whose "id" equals GlobalApp.getGnewspos() gets the
 * newsselbg background and the others get white. Each row's picture URL is built from string
 * resources plus smallpic and loaded through the application's bitmapUtils. The star count comes
 * from the "money" value.
 */
package com.lansano.app.android.yuejing.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String,String>> newsList;
    
    private GlobalApp mApplication;
    
    public NewsListAdapter(Context context, ArrayList<HashMap<String,String>> list) {
        mContext = context;
        newsList = list;
        // The context's application must be a GlobalApp, or this cast throws ClassCastException.
        mApplication = (GlobalApp) mContext.getApplicationContext();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return the position rather than the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once per inflated view and cached in the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, null);
            holder = new ViewHolder();
            if (convertView != null) {
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_news_img);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
                holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_news_desc);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                holder.tvClicknum=(TextView)convertView.findViewById(R.id.clicknum);
                holder.rlBg = (RelativeLayout) convertView.findViewById(R.id.relnews);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = newsList.get(position);
        
        // getGnewspos() must return non-null. A map without "id" gives null here and leaves the
        // row unhighlighted. Both branches set the background so recycled rows are reset.
        if (mApplication.getGnewspos().equals(map.get("id"))) {
            holder.rlBg.setBackgroundColor(mContext.getResources().getColor(R.color.newsselbg));
        } else {
            holder.rlBg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        
        // The URL joins several string resources with ISTR1 separators and ends with the map's
        // smallpic value.
        String imageUrl = new StringBuffer(mContext.getString(R.string.appu))
                .append(mContext.getString(R.string.ISTR1))
                .append(mContext.getString(R.string.appename))
                .append(mContext.getString(R.string.ISTR1))
                .append(mContext.getString(R.string.pp5))
                .append(mContext.getString(R.string.ISTR1))
                .append(mContext.getString(R.string.pp6))
                .append(mContext.getString(R.string.ISTR1))
                .append(map.get("smallpic")).toString();
        // This call passes only the view and URL, so bitmapUtils uses its default display
        // settings.
        mApplication.bitmapUtils.display(holder.ivIcon, imageUrl);
        holder.tvTitle.setText(map.get("title"));
        holder.tvDesc.setText(map.get("description"));
        // "money" is parsed as the number of stars, so "3" shows three stars. A missing or
        // non-numeric value makes parseInt throw NumberFormatException.
        holder.ratingBar.setNumStars(Integer.parseInt(map.get("money")));
        // click is shown as its raw string value.
        holder.tvClicknum.setText(map.get("click"));
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rlBg;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvDesc;
        TextView tvClicknum;
        RatingBar ratingBar;
    }

    
    /**
     * Rounds a loaded bitmap with getBitmapByRoundBorder using DIMEN_15PX cast to int, then hands
     * it to the default completion step.
     */
    BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                BitmapDisplayConfig config, BitmapLoadFrom from) {
            super.onLoadCompleted(container, uri, 
                    BitmapHelp.getBitmapByRoundBorder(bitmap, 
                            (int)mContext.getResources().getDimension(R.dimen.DIMEN_15PX)), config, from);
        }
    };
}
