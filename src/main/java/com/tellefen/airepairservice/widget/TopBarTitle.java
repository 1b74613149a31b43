/*
 * Draws a title bar from the top_bar_title layout, holding a left button, a title and a right
 * button, and sends button taps to one registered callback. The constructor must inflate the
 * layout before its findViewById lookups, because the lookups read the inflated children. This
 * view is the click listener for both buttons. onClick sends each tap to setLeftBack or
 * setRightBack, and ignores all taps until setTopBarSetOnClickListent supplies a callback. The
 * setters change the visibility, text and backgrounds of the inflated children directly.
 */
package com.tellefen.airepairservice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.airepairservice.R;

/**
 * 每个界面顶部的标题栏：左按钮、标题、右按钮
 */
public class TopBarTitle extends RelativeLayout implements View.OnClickListener {

    private Button btn_left;
    private Button btn_right;
    private TextView tv_title;
    /**
     * Callback for the two buttons. It stays null until it is set, and while it is null onClick
     * returns without doing anything.
     */
    private TopBarSetOnClickListent topBarSetOnClickListent;

    /**
     * 左右按钮的点击回调
     */
    public interface TopBarSetOnClickListent {
        void setLeftBack();

        void setRightBack();
    }

    public TopBarTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this bar. Without
        // that, the findViewById calls below would return null.
        LayoutInflater.from(context).inflate(R.layout.top_bar_title, this, true);
        btn_left = (Button) findViewById(R.id.btn_top_left);
        btn_right = (Button) findViewById(R.id.btn_top_right);
        tv_title = (TextView) findViewById(R.id.tv_top_title);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (topBarSetOnClickListent == null) {
            return;
        }
        // The buttons are told apart by reference. A tap from any other view falls through both
        // branches and is dropped.
        if (v == btn_left) {
            topBarSetOnClickListent.setLeftBack();
        } else if (v == btn_right) {
            topBarSetOnClickListent.setRightBack();
        }
    }

    public void setTopBarSetOnClickListent(TopBarSetOnClickListent topBarSetOnClickListent) {
        this.topBarSetOnClickListent = topBarSetOnClickListent;
    }

    /**
     * 显示或隐藏左按钮
     */
    public void setLeft(boolean show) {
        // INVISIBLE rather than GONE keeps the hidden button's space in the layout.
        btn_left.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 显示或隐藏右按钮
     */
    public void setRight(boolean show) {
        btn_right.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTitleText(String text) {
        tv_title.setText(text);
    }

    public void setLeftDrawable(Drawable drawable) {
        btn_left.setBackgroundDrawable(drawable);
    }

    public void setRightDrawable(Drawable drawable) {
        btn_right.setBackgroundDrawable(drawable);
    }

    public void setRightText(String text) {
        btn_right.setText(text);
    }

    /**
     * Hands out the right button itself. The tests tap it to finish an entry screen.
     */
    public Button getRightButton() {
        return btn_right;
    }
}
