package com.tellefen.airepairservice.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.util.timeselect.NumericWheelAdapter;
import com.tellefen.airepairservice.util.timeselect.OnWheelClickedListener;
import com.tellefen.airepairservice.util.timeselect.WheelView;

/**
 * 选择预估服务时间的底部窗口: 小时和分钟两个滚轮(两位数显示), 确定时把选中的小时和分钟交给
 * SelectTimeCallbackListener, 然后关闭.
 */
public class SelectTimePopupWindow extends PopupWindow {
	private Activity context;
	private View view;

	private WheelView wv_hour, wv_minute;
	private Button btn_sure_time, btn_cancel_time;

	private SelectTimeCallbackListener selectTimeCallbackListener;

	public SelectTimePopupWindow(Activity context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.select_time_window, null);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		wv_hour = (WheelView) view.findViewById(R.id.wv_hour);
		wv_minute = (WheelView) view.findViewById(R.id.wv_minute);
		btn_sure_time = (Button) view.findViewById(R.id.btn_sure_time);
		btn_cancel_time = (Button) view.findViewById(R.id.btn_cancel_time);
	}

	private void initData() {
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		wv_hour.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
		wv_minute.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
	}

	private void addListener() {
		// 点击某一项即选中该项
		OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex);
			}
		};
		wv_hour.addClickingListener(clickedListener);
		wv_minute.addClickingListener(clickedListener);

		btn_sure_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != selectTimeCallbackListener) {
					selectTimeCallbackListener.sureSelectTime(String.format("%02d", wv_hour.getCurrentItem()),
							String.format("%02d", wv_minute.getCurrentItem()));
				}
				dismiss();
			}
		});
		btn_cancel_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setSelectTimeCallbackListener(SelectTimeCallbackListener selectTimeCallbackListener) {
		this.selectTimeCallbackListener = selectTimeCallbackListener;
	}

	/**
	 * 确定选择时间的回调, 小时和分钟都是两位数的文字, 例如"01","30"
	 */
	public interface SelectTimeCallbackListener {
		void sureSelectTime(String hour, String minute);
	}
}
