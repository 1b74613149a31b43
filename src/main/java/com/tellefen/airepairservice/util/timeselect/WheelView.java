/*
 * Draws the adapter's rows around currentItem straight onto its canvas, shifted by
 * scrollingOffset, and turns drags and flings into changes of currentItem. Touch moves call
 * doScroll, which folds whole row heights of offset into currentItem and keeps the remainder. On
 * release the view reports a click, runs a Scroller fling or calls justify to reach the nearest
 * row. computeScroll feeds each change in the Scroller's Y into doScroll until it ends, then calls
 * justify. Row height is measured once from item 0 and cleared when the adapter changes.
 */
package com.tellefen.airepairservice.util.timeselect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件. 每一项的view由WheelViewAdapter提供, 居中的一项为当前项; 上下拖动或甩动改变当前项,
 * 松手后停在最近的一项上. 点击某一项时通知OnWheelClickedListener.
 */
public class WheelView extends View {

    // 可见项数
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Cached height of one row, 0 until measured; all scroll math divides by it.
     */
    private int itemHeight = 0;

    // 拖动偏移(像素), 正数表示向后面的项移动
    private int scrollingOffset = 0;
    /**
     * Set by the first move past touch slop and cleared only when justify finds no offset left; it
     * blocks clicks and gates computeScroll.
     */
    private boolean isScrollingPerformed = false;
    private float downY;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    /**
     * Previous Scroller Y, so each computeScroll call passes only the step to doScroll.
     */
    private int lastScrollY;
    private int touchSlop;
    private int minFlingVelocity;

    // 绘制用的item view, 按可见位置复用
    private View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private Paint linePaint;

    private List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Clearing the cache makes the next measure use the new adapter's first row.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项, 超出范围的值被忽略
     */
    public void setCurrentItem(int index) {
        if (null == viewAdapter || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Resetting the offset snaps to the row; doScroll relies on this and sets its remainder
        // afterwards.
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    private int getItemHeight() {
        // Measured unconstrained from a fresh view of item 0, so every row is assumed to be as
        // tall as the first; it stays 0 for an empty adapter.
        if (itemHeight == 0 && null != viewAdapter && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, null);
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is five rows, for example 300 px for 60 px rows, and the parent's
        // spec may override it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight();
        if (null == viewAdapter || h == 0) {
            return;
        }
        // half is 3, so seven slots are drawn, from currentItem-3 to currentItem+3: one beyond the
        // five visible rows on each side, for rows scrolled partly into view.
        int half = itemViews.length / 2;
        // y of the centered row; for example, a 300 px view with 60 px rows gives 120.
        int top = getHeight() / 2 - h / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            View view = itemViews[i + half];
            // Indices outside the adapter get empty rows, so the first and last items can still
            // sit in the middle.
            view = (index >= 0 && index < viewAdapter.getItemsCount()) ? viewAdapter.getItem(index, view, null)
                    : viewAdapter.getEmptyItem(view, null);
            itemViews[i + half] = view;
            // Each view is measured and laid out by hand because it is never attached to a parent.
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, getWidth(), h);
            canvas.save();
            // Subtracting scrollingOffset moves rows up as the offset grows toward later items.
            canvas.translate(0, top + i * h - scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // 选中框
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without measurable rows, touches are consumed and ignored.
        if (null == viewAdapter || getItemHeight() == 0) {
            return true;
        }
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling so the finger takes over.
                scroller.forceFinished(true);
                downY = lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Scrolling starts only after the finger passes touch slop from the down point;
                // after that, every move scrolls.
                if (isScrollingPerformed || Math.abs(event.getY() - downY) > touchSlop) {
                    startScrolling();
                    // Positive when the finger moves up, which moves toward later items.
                    int delta = (int) (lastTouchY - event.getY());
                    // lastTouchY moves by the truncated delta, so the fraction lost to the cast
                    // carries into the next move.
                    lastTouchY -= delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second; the tracker is released here, and a new one is
                // obtained on the next touch.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!isScrollingPerformed) {
                    // 点击: 算出点中的是哪一项
                    int index = currentItem + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // A cancel, or a tap on an empty slot, notifies no listener.
                    if (event.getAction() == MotionEvent.ACTION_UP && index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, index);
                        }
                    }
                } else if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // Velocity is negated to match doScroll's delta sign; Y is unbounded because
                    // doScroll clamps at the ends.
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * 按像素滚动, 满一项高度就换到下一项; 到了第一项或最后一项不再越界
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        int offset = scrollingOffset + delta;
        // For example, with itemHeight 60, currentItem 4, offset 0 and delta 130: offset becomes
        // 130, pos becomes 6, and the remainder 10 becomes scrollingOffset.
        int pos = currentItem + offset / itemHeight;
        // At the first item only a backward offset is cut to 0, and at the last item only a
        // forward one, so scrolling stops at both ends.
        if (pos <= 0 && offset < 0) {
            pos = 0;
            offset = 0;
        } else if (pos >= count - 1 && offset > 0) {
            pos = count - 1;
            offset = 0;
        } else {
            // Java's remainder keeps the sign, so the offset stays strictly between -itemHeight
            // and itemHeight.
            offset = offset % itemHeight;
        }
        setCurrentItem(pos);
        // Set after setCurrentItem, which zeroes it.
        scrollingOffset = offset;
        invalidate();
    }

    /**
     * 松手后滚到最近的一项
     */
    private void justify() {
        int offset = scrollingOffset;
        // offset becomes the shift to the nearest row. For example, with 60 px rows, 40 becomes
        // -20, and the Scroller then moves 20 px forward onto the next row. An offset of 20 stays
        // 20 and scrolls back to 0.
        if (offset > itemHeight / 2) {
            offset -= itemHeight;
        } else if (offset < -itemHeight / 2) {
            offset += itemHeight;
        }
        // With no offset left, scrolling ends, which also stops the computeScroll loop.
        if (scrollingOffset == 0) {
            finishScrolling();
        } else {
            lastScrollY = 0;
            // A 300 ms animation, advanced by computeScroll.
            scroller.startScroll(0, 0, 0, -offset, 300);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // Runs only after release, while scrolling is active and no finger is down, since the
        // tracker exists only during a touch.
        if (!isScrollingPerformed || null != velocityTracker) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            postInvalidate();
        } else {
            // justify either finishes or starts another short scroll that comes back here.
            justify();
        }
    }

    private void startScrolling() {
        isScrollingPerformed = true;
    }

    private void finishScrolling() {
        isScrollingPerformed = false;
    }
}
