/*
 * A ListView with a pull-down header that starts a refresh. The constructor measures the header
 * and hides it above the list with negative top padding. onScroll records the first visible
 * position, and onTouchEvent uses it to decide whether a drag counts as a pull. setState updates
 * the arrow, spinner, tip text and padding for each state, and the header stays open after
 * onRefresh until the owner calls onRefreshComplete.
 */
package com.lansano.app.android.yuejing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansano.app.android.yuejing.R;

/**
 * 下拉刷新的ListView：自带一个头部（占列表的第一个位置），在顶部下拉超过头部高度后松开即刷新
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Pull states. Only setState assigns the state, and REFRESHING blocks further pulling until
     * onRefreshComplete sets DONE.
     */
    private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
    // 手指移动距离与头部下移距离之比
    private static final int RATIO = 2;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private View headView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    private TextView lastUpdatedTextView;
    private int headHeight;
    private int state = DONE;
    /**
     * Written by onScroll. A value of 0 means the header row is at the top, and that is the only
     * position at which a drag is recorded.
     */
    private int firstItemIndex;
    private boolean recording;
    private int startY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        // The header is measured before any layout pass, with an unspecified size, so headHeight
        // is known in the constructor. A top padding of minus that height then pushes the header
        // fully out of sight.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            recording = firstItemIndex == 0;
            startY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag that began lower in the list starts recording once scrolling brings the
            // header row to the top, and the current finger position becomes its origin.
            if (!recording && firstItemIndex == 0) {
                recording = true;
                startY = y;
            }
            if (recording && state != REFRESHING) {
                // The header follows at half the finger distance. With headHeight 60, a 150 px
                // drag gives pull 75, which is at least 60, so the state becomes
                // RELEASE_TO_REFRESH with top padding 15. A 60 px drag gives pull 30,
                // PULL_TO_REFRESH, and padding -30. When pull is 0 or less, DONE hides the header
                // again.
                int pull = (y - startY) / RATIO;
                setState(pull <= 0 ? DONE : pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                if (pull > 0) {
                    headView.setPadding(0, pull - headHeight, 0, 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            recording = false;
            // Releasing past the header height starts the refresh, and releasing earlier snaps the
            // header back. A release while REFRESHING leaves the header open.
            if (state == RELEASE_TO_REFRESH) {
                setState(REFRESHING);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else if (state == PULL_TO_REFRESH) {
                setState(DONE);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    /** 刷新完成，显示最近更新时间 */
    public void onRefreshComplete(String lastUpdated) {
        lastUpdatedTextView.setText(lastUpdated);
        setState(DONE);
    }

    private void setState(int newState) {
        state = newState;
        arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
        progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        tipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
                : state == REFRESHING ? R.string.load_ing : R.string.pull_to_refresh_pull_label);
        // The two pulling states keep the padding that onTouchEvent set. DONE hides the header,
        // and REFRESHING shows it at exactly its full height.
        if (state == DONE || state == REFRESHING) {
            headView.setPadding(0, state == DONE ? -headHeight : 0, 0, 0);
        }
    }
}
