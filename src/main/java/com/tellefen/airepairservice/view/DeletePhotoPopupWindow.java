/*
 * Builds a popup window with delete and cancel buttons. The constructor inflates the layout, finds
 * the buttons, sets the content and size, and wires cancel to dismiss, in that order, because each
 * step uses views found before it. The delete button is public and gets no handler here, so the
 * caller attaches the delete action to it.
 */
package com.tellefen.airepairservice.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.util.ScreenUtil;

public class DeletePhotoPopupWindow extends PopupWindow {
	private Context context;
	private View view;
	private LayoutInflater layoutInflater;
	
    //删除照片  取消删除
 	public Button btn_delete_photo,btn_cancel_photo;
	
	public DeletePhotoPopupWindow(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		view = layoutInflater.inflate(R.layout.delete_photo_window, null);
		initView();
		initData();
		addListener();
	}
	private void initView() {
		view.setVisibility(View.VISIBLE);
		btn_delete_photo = (Button) view.findViewById(R.id.btn_delete_photo);
		btn_cancel_photo = (Button) view.findViewById(R.id.btn_cancel_photo);
	}

	private void initData() {
		setContentView(view);
		// The width is the screen width from ScreenUtil minus 20. For example, 1080 gives 1060.
		// This leaves a small margin, while the height wraps the content.
		setWidth(ScreenUtil.getWidth(context) - 20);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	private void addListener() {
		btn_cancel_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeletePhotoPopupWindow.this.dismiss();
			}
		});
	}
}
