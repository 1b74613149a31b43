package com.tellefen.airepairservice.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairservice.ui.fragment.task.CheckedFragment;
import com.tellefen.airepairservice.ui.fragment.task.ClosedFragment;
import com.tellefen.airepairservice.ui.fragment.task.CwReceiveFragment;
import com.tellefen.airepairservice.ui.fragment.task.JieSuanFragment;
import com.tellefen.airepairservice.ui.fragment.task.ServiceFragment;
import com.tellefen.airepairservice.ui.fragment.task.UndoneFragment;
import com.tellefen.airepairservice.ui.fragment.task.WqReceiveFragment;
import com.tellefen.airepairservice.widget.TopBarTitle;

/**
 * 工单标签: 八种状态的工单列表, 同在task_fl_content里, 用hide/show切换.
 * 各列表加载后把条数写进下面的静态TextView.
 */
public class TaskFragment extends BaseFragment {
    public static TextView tv_accept_hint;
    public static TextView tv_undone_hint;
    public static TextView tv_service_hint;
    public static TextView tv_jiesuan_hint;
    public static TextView tv_wqReceive_hint;
    public static TextView tv_cwReceive_hint;
    public static TextView tv_checked_hint;
    public static TextView tv_closed_hint;

    //标题栏
    private TopBarTitle tbt;
    //状态标签(顺序同fragments)
    private View[] items;
    private TextView[] titles;
    private Fragment[] fragments;
    //当前显示的列表
    private int current = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_task);
        initView();
        initData();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        tbt.setLeft(false);
        tbt.setRight(false);
        tbt.setTitleText("工单");
        tv_accept_hint = (TextView) findViewById(R.id.tv_accept_hint);
        tv_undone_hint = (TextView) findViewById(R.id.tv_undone_hint);
        tv_service_hint = (TextView) findViewById(R.id.tv_service_hint);
        tv_jiesuan_hint = (TextView) findViewById(R.id.tv_jiesuan_hint);
        tv_wqReceive_hint = (TextView) findViewById(R.id.tv_wqReceive_hint);
        tv_cwReceive_hint = (TextView) findViewById(R.id.tv_cwReceive_hint);
        tv_checked_hint = (TextView) findViewById(R.id.tv_checked_hint);
        tv_closed_hint = (TextView) findViewById(R.id.tv_closed_hint);
        items = new View[]{findViewById(R.id.ll_accept), findViewById(R.id.ll_undone), findViewById(R.id.ll_service),
                findViewById(R.id.ll_jiesuan), findViewById(R.id.ll_wqReceive), findViewById(R.id.ll_cwReceive),
                findViewById(R.id.ll_checked), findViewById(R.id.ll_closed)};
        titles = new TextView[]{(TextView) findViewById(R.id.tv_accept), (TextView) findViewById(R.id.tv_undone),
                (TextView) findViewById(R.id.tv_service), (TextView) findViewById(R.id.tv_jiesuan),
                (TextView) findViewById(R.id.tv_wqReceive), (TextView) findViewById(R.id.tv_cwReceive),
                (TextView) findViewById(R.id.tv_checked), (TextView) findViewById(R.id.tv_closed)};
    }

    private void initData() {
        fragments = new Fragment[]{new AcceptFragment(), new UndoneFragment(), new ServiceFragment(),
                new JieSuanFragment(), new WqReceiveFragment(), new CwReceiveFragment(), new CheckedFragment(),
                new ClosedFragment()};
        // 八个列表都加进来(各自加载并写条数), 只显示第一个
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            transaction.add(R.id.task_fl_content, fragments[i]);
            if (i != current) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTo(index);
                }
            });
        }
        setTitleColors();
    }

    /**
     * 切换到第index个列表
     */
    private void switchTo(int index) {
        if (index == current) {
            return;
        }
        getChildFragmentManager().beginTransaction().hide(fragments[current]).show(fragments[index]).commit();
        current = index;
        setTitleColors();
    }

    private void setTitleColors() {
        for (int i = 0; i < titles.length; i++) {
            titles[i].setTextColor(getResources().getColor(i == current ? R.color.title_colors : R.color.black_font));
        }
    }
}
