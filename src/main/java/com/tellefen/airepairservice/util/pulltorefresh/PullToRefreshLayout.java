/*
 * Moves a header, the wrapped list and a footer together by the current pull distance, and turns a
 * release past the header or footer height into a refresh or load callback. dispatchTouchEvent
 * tracks the finger, updates pullDownY or pullUpY and the state, then requests layout. onLayout
 * then stacks the three views at offset pullDownY + pullUpY. While refreshing or loading, the view
 * stays pulled out until the listener calls refreshFinish or loadmoreFinish. After one second of
 * showing the result, both distances reset to zero and the state returns to INIT.
 */
package com.tellefen.airepairservice.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellefen.airepairservice.R;

/**
 * 下拉刷新、上拉加载的布局: 包住一个实现了Pullable的列表(布局里唯一的子View),
 * 自己在上面加一个头部(refresh_head), 在下面加一个尾部(load_more), 用文字显示当前状态.
 */
public class PullToRefreshLayout extends FrameLayout {
    /**
     * refreshFinish/loadmoreFinish的结果: 成功
     */
    public static final int SUCCEED = 0;
    /**
     * refreshFinish/loadmoreFinish的结果: 失败
     */
    public static final int FAIL = 1;

    // 状态
    private static final int INIT = 0;
    /**
     * Both release states mean the pull has reached the header or footer height; REFRESHING and
     * LOADING wait for the listener.
     */
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    /**
     * Shows the result text and blocks dragging until the delayed reset in finish.
     */
    private static final int DONE = 5;
    private int state = INIT;

    private OnRefreshListener mListener;
    private View refreshView;
    private View pullableView;
    private View loadmoreView;
    private TextView refreshStateTextView;
    private TextView loadStateTextView;

    /**
     * Y of the previous touch event, so each move adds only the step made since then.
     */
    private float lastY;
    // 下拉距离(>=0)和上拉距离(<=0)
    private float pullDownY = 0;
    private float pullUpY = 0;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's single child from XML must implement Pullable, because dispatchTouchEvent
        // casts it.
        pullableView = getChildAt(0);
        refreshView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head, this, false);
        loadmoreView = LayoutInflater.from(getContext()).inflate(R.layout.load_more, this, false);
        refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
        loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
        // The header and footer are positioned by onLayout, not by FrameLayout's gravity.
        addView(refreshView);
        addView(loadmoreView);
        changeState(INIT);
    }

    /**
     * Updates only the text of the side the new state concerns; DONE changes no text, so the
     * result message stays visible.
     */
    private void changeState(int to) {
        state = to;
        switch (state) {
            case INIT:
                refreshStateTextView.setText("下拉刷新");
                loadStateTextView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                refreshStateTextView.setText("释放立即刷新");
                break;
            case REFRESHING:
                refreshStateTextView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadStateTextView.setText("释放立即加载");
                break;
            case LOADING:
                loadStateTextView.setText("正在加载...");
                break;
        }
    }

    /**
     * 刷新结束, 显示结果后收起头部
     *
     * @param refreshResult SUCCEED或FAIL
     */
    public void refreshFinish(int refreshResult) {
        refreshStateTextView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 加载结束, 显示结果后收起尾部
     *
     * @param loadResult SUCCEED或FAIL
     */
    public void loadmoreFinish(int loadResult) {
        loadStateTextView.setText(loadResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    private void finish() {
        state = DONE;
        // The 1000 ms delay keeps the result visible. Both distances are zeroed, so one method
        // serves both refresh and load.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pullDownY = 0;
                pullUpY = 0;
                changeState(INIT);
                requestLayout();
            }
        }, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离减半, 有阻力的感觉
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                // No dragging while a refresh or load runs or while the result is shown.
                if (state == REFRESHING || state == LOADING || state == DONE) {
                    break;
                }
                // A down pull starts only when the list is at its top and the finger moves down,
                // and it continues while pullDownY is above 0. pullUpY must be 0, so the two pulls
                // never mix. For example, with a 150 px header, a finger moving 320 px gives
                // pullDownY 160, which means RELEASE_TO_REFRESH.
                if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && pullable.canPullDown()))) {
                    // Clamped at 0, so pushing back up ends the pull instead of revealing the
                    // footer.
                    pullDownY = Math.max(0, pullDownY + dy);
                    changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                } else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && pullable.canPullUp()))) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    // pullUpY is negative, so its absolute value is compared with the footer
                    // height.
                    changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                } else {
                    // Neither pull applies, so the event goes to the list unchanged.
                    break;
                }
                requestLayout();
                // 拉动时列表不再滚动
                ev.setAction(MotionEvent.ACTION_CANCEL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    // The header is parked at exactly its own height while refreshing.
                    pullDownY = refreshView.getMeasuredHeight();
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    pullUpY = -loadmoreView.getMeasuredHeight();
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT) {
                    pullDownY = 0;
                    pullUpY = 0;
                }
                requestLayout();
                break;
        }
        // The event, possibly turned into a cancel, still reaches the children; returning true
        // keeps the rest of the gesture coming here.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A single offset moves all three views: positive reveals the header, negative the footer.
        // For example, with a 150 px header, pullDownY 100 places the header from -50 to 100 and
        // the list from 100.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = pullableView.getMeasuredHeight();
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
        pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
        loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
                offset + contentHeight + loadmoreView.getMeasuredHeight());
    }
}
