/*
 * Shows a dialog for choosing where a photo comes from. Each constructor stores the context and
 * calls create() at once, which inflates the choice_photo layout, keeps the gallery, camera and
 * bottom-button views, and writes an optional title into the message view. Callers then attach
 * their own handlers through the three setters. This class sets no click handlers itself, so a
 * handler has to call dismiss() if the dialog should close.
 */
package com.tellefen.airepairservice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tellefen.airepairservice.R;

public class ChoicePhotoDialog extends Dialog {
    private Button positiveButton;
    /**
     * Needed by create() to reach the inflater service. It is assigned before create() runs in
     * every constructor, because create() reads it.
     */
    private Context context;
    /**
     * Null keeps the layout's own message text. Only the String constructor sets it, before
     * create(), which is the only place it is read.
     */
    private String title = null;
    private TextView tv_message;
    private TextView tv_from_gallery;
    private TextView tv_from_camera;

    public ChoicePhotoDialog(Context context) {
        super(context, R.style.exitDialog);
        this.context = context;
        create();
    }

    public ChoicePhotoDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        create();
    }
    
    public ChoicePhotoDialog(Context context, String title) {
        super(context, R.style.exitDialog);
        this.context = context;
        this.title = title;
        create();
    }

    /**
     * Overridden so the content is built while constructing, which makes the setters below find
     * non-null views. A second call would inflate a new layout and replace the fields, leaving
     * listeners attached to views that are no longer shown.
     */
    @Override
    public void create() {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.choice_photo, null);
        tv_message = (TextView) layout.findViewById(R.id.tv_message);
        tv_from_gallery = (TextView) layout.findViewById(R.id.tv_from_gallery);
        tv_from_camera = (TextView) layout.findViewById(R.id.tv_from_camera);
        positiveButton = (Button) layout.findViewById(R.id.positive_button);
        if (null != title) {
        	tv_message.setText(title);
        }
        // The width fills the window and the height wraps the content. These params go straight to
        // Dialog.setContentView, because the override below only delegates.
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
    
    /**
	 * 从相册选取按钮的点击事件
     * @param listener
     */
	public void setFromGalleryClickListener(View.OnClickListener listener) {
		tv_from_gallery.setOnClickListener(listener);
	}
	
	/**
	 * 从相机选取按钮的点击事件
	 * @param listener
	 */
	public void setFromCameraClickListener(View.OnClickListener listener) {
		tv_from_camera.setOnClickListener(listener);
	}
	
    /**
     * 取消按钮的点击事件
     * @param listener
     */
	public void setPositiveClickListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}
}
