/*
 * Binds a list of NewsComment items to comment rows and lets the user vote a comment up by tapping
 * its count view. A tap stores the row in clickPosition and calls submitding. submitding checks
 * the comment id against the comma-separated list kept in GlobalApp and sends a GET request on a
 * new thread only for ids not yet listed. When the server replies "dingok", the thread posts a
 * message carrying the row to mUIHandler, which adds one to that comment's dingnums and refreshes
 * the list on the thread that constructed the adapter.
 */
package com.lansano.app.android.yuejing.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.NewsComment;

import java.io.IOException;
import java.util.List;

public class NewscommentAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, and the handler writes vote counts into its items.
	 */
	private List<NewsComment> commentList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Row of the last tapped count view, or -1 before any tap. Each vote takes it along in its
	 * message (arg1), and the handler bumps that row.
	 */
	private int clickPosition = -1;
	
	private Handler mUIHandler;

	private final int WHAT_DID_DING = 1;
	
	
	public NewscommentAdapter(Context context,
			List<NewsComment> commentList) {
		mContext = context;
		this.commentList = commentList;
		inflater = LayoutInflater.from(context);

		// The handler is created here, so handleMessage runs on the looper of the thread that
		// called the constructor; this lets the vote thread hand its result back for the list
		// refresh.
		mUIHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case WHAT_DID_DING:
					if (msg.obj != null) {
						String reply = (String) msg.obj;
						// If dingnums is not a number or the voted row is out of range, the
						// exception is swallowed and the count stays as shown.
						try {
							if (reply.equals("dingok")) {
								Toast.makeText(mContext, "顶+1", Toast.LENGTH_SHORT).show();
								// arg1 is the row captured when the vote was sent. For example, a
								// count of "4" on row 2 becomes "5" on row 2.
								NewsComment commont = commentList.get(msg.arg1);
								int count_love = Integer.parseInt(commont.dingnums) + 1;
								commont.dingnums = Integer.toString(count_love);
								commentList.set(msg.arg1, commont);
								notifyDataSetChanged();
				
							}

						} catch (Exception e) {

						}
					}
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	public int getCount() {
		return commentList.size();
	}

	/**
	 * Returns the row index itself, not the NewsComment.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Rows are inflated only when no recycled view is offered. A recycled view carries its
		// ViewHolder in its tag, so the findViewById lookups below run once per view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_comment_group, null);
			holder = new ViewHolder();

			if (convertView != null) {
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.newstitle);

				holder.tvDesc = (TextView) convertView
						.findViewById(R.id.description);

				holder.tvId = (TextView) convertView.findViewById(R.id.id);

				holder.tvType = (TextView) convertView
						.findViewById(R.id.typename);

			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		

			// 绑定数据
			final NewsComment comment = commentList.get(position);
			// Final copies let the click listener send this row's ids.
			final String tempid = comment.cid;
			final String temptypeid = comment.typeid;
			holder.tvId.setText(tempid);

			holder.tvTitle.setText(new StringBuilder(mContext.getString(R.string.app_name))
					.append(comment.city).append("网友：").toString());

			holder.tvType.setText(comment.dingnums);
			// A new listener is set on every bind, so a recycled view votes for the comment it now
			// shows, not the one it first held.
			holder.tvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPosition = position;
					submitding(tempid,temptypeid);
				}
			});
			holder.tvDesc.setText(comment.comments);

		

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvType;
		TextView tvDesc;
		TextView tvId;
	}

	/**
	 * The vote runs on its own thread because sendSync blocks until the server answers.
	 */
	private void submitding(final String cid,final String typeid) {
		// Copied now so that a later tap, which overwrites clickPosition, does not change the row
		// this vote updates.
		final int position = clickPosition;
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {

				GlobalApp gla = (GlobalApp) mContext.getApplicationContext();

				String dingcids = gla.getGdingcids();
				System.out.println(dingcids);
				// For example, a stored list "12,34," splits into "12" and "34". Tapping cid 34
				// sends nothing, while cid 56 is appended, giving "12,34,56,".
				String[] msgstr = dingcids.split(",");

				int ihastag = 0;
				if (msgstr.length > 0) {
					for (int i = 0; i < msgstr.length; i++) {
						if (cid.equals(msgstr[i])) {
							ihastag = 1;
							break;
						}
					}
				}

				if (ihastag == 0) {
					// The id is recorded before the request, so a repeat tap on the same comment
					// sends nothing, whatever this request returns.
					gla.setGdingcids(dingcids + cid + ",");

					// The query carries the device id from GlobalApp, the comment id and its type
					// id, under parameter names read from string resources.
					RequestParams param = new RequestParams();
					param.addQueryStringParameter(mContext.getString(R.string.pp1),
							gla.getDeviceid());
					param.addQueryStringParameter(mContext.getString(R.string.pp23),
							cid);
					param.addQueryStringParameter(mContext.getString(R.string.pp24),
							typeid);


					// The endpoint URL is assembled from string resources in this fixed order.
					StringBuffer s = new StringBuffer(mContext.getString(R.string.appu));
					s.append(mContext.getString(R.string.ISTR1)).append(mContext.getString(R.string.appename)).append(mContext.getString(R.string.ISTR1))
							.append(mContext.getString(R.string.u1)).append(mContext.getString(R.string.ISTR1))
							.append(mContext.getString(R.string.ss29)).append(mContext.getString(R.string.sevtag1))
							.append(mContext.getString(R.string.sevtag2));


					String url = s.toString();
					HttpUtils http = new HttpUtils();
					// Cache expiry for this HttpUtils is given in milliseconds: 10 seconds.
					http.configCurrentHttpCacheExpiry(10 * 1000);
					ResponseStream responseStream;
					try {
						responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
								param);
						String tijiaoresult = responseStream.readString();
						System.out.println(tijiaoresult);
						// Only the exact reply "dingok" reaches the handler. Any other reply, and
						// any IO or HTTP error, leaves the shown count unchanged.
						if(tijiaoresult.equals("dingok")){
							Message msg = mUIHandler.obtainMessage(WHAT_DID_DING);
							msg.obj = tijiaoresult;
							msg.arg1 = position;
							mUIHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}


				}
			}
		});
		t1.start();
	}
}
