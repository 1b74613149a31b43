/*
 * Hosts a bottom bar with three tabs (task, remind, mine) and swaps the matching child fragment
 * into the main_fl_content container. init wires the bar, clears any fragments restored by the
 * manager and shows a fresh TaskFragment as tab 0. Each tab click goes through MyOnClickListener.
 * It moves the current tab index and fragment into uppage and upfragment, picks the new ones, then
 * hides the old fragment and adds or shows the new one in a single transaction. The slide
 * direction follows the tab order 0, 1, 2, and the icons and label colors are repainted to mark
 * the selected tab.
 */
package com.tellefen.airepairservice.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.util.ClickUtils;

public class MainFragment extends BaseFragment {


    /**
     * Argument keys read in onCreate. When the fragment has no arguments bundle, mParam1 and
     * mParam2 stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "MainFragment";
    /**
     * This manager and transaction are used only by init. Tab clicks begin their own transaction
     * each time.
     */
    FragmentManager fm;
    FragmentTransaction transaction;

    private String mParam1;
    private String mParam2;

    private LinearLayout main_task_ll;
    private ImageView main_task_iv;
    private TextView main_task_tv;
    private LinearLayout main_remind_ll;
    private ImageView main_remind_iv;
    private TextView main_remind_tv;
    private LinearLayout main_mine_ll;
    private ImageView main_mine_iv;
    private TextView main_mine_tv;

    /**
     * Tab fragments are created on first use and then kept, so returning to a tab shows the same
     * instance with its state.
     */
    private TaskFragment taskFragment;
    private RemindFragment remindFragment;
    private MineFragment mineFragment;
    /**
     * upfragment is the fragment shown before the latest click and nextfragment the one shown
     * after it. Each hide call depends on nextfragment holding the visible fragment, starting with
     * taskFragment from init.
     */
    private Fragment upfragment;
    private Fragment nextfragment;
    private Context mContext;

    /**
     * Tab indices are 0 for task, 1 for remind and 2 for mine. nextpage is the current tab and
     * uppage the previous one, and comparing them picks the slide direction.
     */
    private int uppage = 0;
    private int nextpage = 0;


    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks up the fragment_main views by id, so it runs after this layout is set.
        setFragmentContentView(R.layout.fragment_main);
        mContext = getFragment();
        init();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void init() {
    /*底部三个标签初始化*/
        main_task_ll = (LinearLayout) findViewById(R.id.main_task_ll);
        main_task_iv = (ImageView) findViewById(R.id.main_task_iv);
        main_task_tv = (TextView) findViewById(R.id.main_task_tv);
        main_remind_ll = (LinearLayout) findViewById(R.id.main_remind_ll);
        main_remind_iv = (ImageView) findViewById(R.id.main_remind_iv);
        main_remind_tv = (TextView) findViewById(R.id.main_remind_tv);
        main_mine_ll = (LinearLayout) findViewById(R.id.main_mine_ll);
        main_mine_iv = (ImageView) findViewById(R.id.main_mine_iv);
        main_mine_tv = (TextView) findViewById(R.id.main_mine_tv);
    /*为各个标签添加监听*/
        main_task_ll.setOnClickListener(new MyOnClickListener());
        // All three tabs share one listener class, each with its own instance, and onClick tells
        // them apart by view id.
        main_mine_ll.setOnClickListener(new MyOnClickListener());
        main_remind_ll.setOnClickListener(new MyOnClickListener());
    /*设置默认的图片*/
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        // 界面重建时(如旋转屏幕)先移除恢复出来的旧标签页, 与下面新建的工单页和页码0一致
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != this) {
                transaction.remove(fragment);
            }
        }

        // The first tab is added without a hide because the loop above cleared the container of
        // other fragments. nextpage already starts at 0 to match.
        taskFragment = new TaskFragment();
        transaction.add(R.id.main_fl_content, taskFragment);
        nextfragment = taskFragment;
        main_task_iv.setImageResource(R.mipmap.btn_main_task_press);
        main_remind_iv.setImageResource(R.mipmap.btn_main_remind_normal);
        main_mine_iv.setImageResource(R.mipmap.btn_main_mine_normal);
        main_task_tv.setTextColor(getResources().getColor(R.color.title_colors));
        main_mine_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
        main_remind_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
        // One commit covers the removals and the add, so the swap happens as a single step.
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the empty constructor and no
        // setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

        /*获取各个标签的点击事件*/
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new transaction is begun on every click. When the tapped tab is already current,
            // no branch commits it and the screen stays as it is.
            FragmentTransaction t = getFragmentManager().beginTransaction();
            switch (v.getId()) {
                case R.id.main_task_ll:

                    // A click for which ClickUtils.isFastClick returns true is dropped before any
                    // state changes.
                    if (!ClickUtils.isFastClick()) {
                        // The indices and fragments shift even on a repeat tap, so afterwards
                        // uppage equals nextpage and upfragment equals nextfragment.
                        uppage = nextpage;
                        nextpage = 0;
                        upfragment = nextfragment;
                        if (taskFragment == null) {
                            taskFragment = new TaskFragment();
                        }
                        nextfragment = taskFragment;
                        // Together the two tests mean uppage is not 0. Task is the leftmost tab,
                        // so coming from remind or mine always slides in from the left, e.g.
                        // uppage 2 to nextpage 0.
                        if (uppage > nextpage || uppage < nextpage) {
                            t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                            // The first visit adds the fragment, and later visits show the
                            // instance that was hidden earlier.
                            if (!taskFragment.isAdded()) {
                                t.hide(upfragment).add(R.id.main_fl_content, taskFragment).commit();
                            } else {
                                t.hide(upfragment).show(taskFragment).commit();
                            }
                            main_task_iv.setImageResource(R.mipmap.btn_main_task_press);
                            main_remind_iv.setImageResource(R.mipmap.btn_main_remind_normal);
                            main_mine_iv.setImageResource(R.mipmap.btn_main_mine_normal);
                            main_task_tv.setTextColor(getResources().getColor(R.color.title_colors));
                            main_remind_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                            main_mine_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                        } else if (uppage == nextpage) {
                        }
                    }
                    break;
                case R.id.main_remind_ll:

                    if (!ClickUtils.isFastClick()) {
                        uppage = nextpage;
                        nextpage = 1;
                        upfragment = nextfragment;
                        if (remindFragment == null) {
                            remindFragment = new RemindFragment();
                        }
                        nextfragment = remindFragment;
                        // Remind sits in the middle, so the direction depends on the side it is
                        // entered from. Coming from mine (2 > 1) it slides in from the left, and
                        // coming from task (0 < 1) from the right.
                        if (uppage > nextpage || uppage < nextpage) {
                            if (uppage > nextpage) {
                                t.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                            } else {
                                t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                            // The static flag is set on every switch into this tab before the
                            // transaction commits, but not on a repeat tap.
                            RemindFragment.isRefresh = true;
                            if (!remindFragment.isAdded()) {
                                t.hide(upfragment).add(R.id.main_fl_content, remindFragment).commit();
                            } else {
                                t.hide(upfragment).show(remindFragment).commit();
                            }
                            main_task_iv.setImageResource(R.mipmap.btn_main_task_normal);
                            main_remind_iv.setImageResource(R.mipmap.btn_main_remind_press);
                            main_mine_iv.setImageResource(R.mipmap.btn_main_mine_normal);
                            main_task_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                            main_remind_tv.setTextColor(getResources().getColor(R.color.title_colors));
                            main_mine_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                        } else if (uppage == nextpage) {
                        }
                    }
                    break;
                case R.id.main_mine_ll:

                    if (!ClickUtils.isFastClick()) {
                        uppage = nextpage;
                        nextpage = 2;
                        upfragment = nextfragment;
                        if (mineFragment == null) {
                            mineFragment = new MineFragment();
                        }
                        nextfragment = mineFragment;
                        // Mine is the rightmost tab (2), so any other current tab is smaller and
                        // this single test covers every real switch, always sliding in from the
                        // right.
                        if (uppage < nextpage) {

                            t.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                            if (!mineFragment.isAdded()) {
                                t.hide(upfragment).add(R.id.main_fl_content, mineFragment).commit();
                            } else {
                                t.hide(upfragment).show(mineFragment).commit();
                            }
                            main_task_iv.setImageResource(R.mipmap.btn_main_task_normal);
                            main_remind_iv.setImageResource(R.mipmap.btn_main_remind_normal);
                            main_mine_iv.setImageResource(R.mipmap.btn_main_mine_press);
                            main_task_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                            main_remind_tv.setTextColor(getResources().getColor(R.color.bottom_gray_font));
                            // Each branch repaints all three tabs, so exactly one shows the
                            // pressed icon and title_colors text.
                            main_mine_tv.setTextColor(getResources().getColor(R.color.title_colors));
                        }
                    }
                    break;
            }
        }
    }
}
