/*
 * Shows a dialog for entering a remark. Each constructor calls create(), which inflates
 * write_remark_dialog, keeps the edit box and both buttons, and sets the layout as content.
 * Callers read the text through getEditText() and attach handlers with the two setters. The static
 * dialog() helper wires both buttons to dismiss only.
 */
package com.tellefen.airepairservice.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tellefen.airepairservice.R;

/**
 * 填写备注对话框
 */
public class SubmitRemarkDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Read by create() to get the inflater, so it must be assigned before create() is called in
     * each constructor.
     */
    private Context context;
    private EditText et_remark_content;

    public SubmitRemarkDialog(Context context) {
        super(context, R.style.exitDialog);
        this.context = context;
        create();
    }

    public SubmitRemarkDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        create();
    }

    /**
     * Called from the constructors so the views exist before the setters run. Calling it again
     * would build a new layout and orphan the listeners already attached to the old one.
     */
    @Override
    public void create() {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.write_remark_dialog, null);
        et_remark_content = (EditText) layout.findViewById(R.id.et_remark_content);
        positiveButton = (Button) layout.findViewById(R.id.positive_button);
        negativeButton = (Button) layout.findViewById(R.id.negative_button);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
    
    /**
     * Returned typed as View, so callers cast it to EditText to read the remark.
     */
    public View getEditText() {
    	return this.et_remark_content;
    }
    
    /**
     * Replaces any earlier handler on the button. The dialog does not dismiss unless the handler
     * calls dismiss().
     */
    public void setOnPositiveClickListener(View.OnClickListener listener) {
    	positiveButton.setOnClickListener(listener);
    }
    
    public void setOnNegativeClickListener(View.OnClickListener listener) {
    	negativeButton.setOnClickListener(listener);
    }
    
	/**
	 * 在activity中点击事件触发后通过此方法即可实现dialog
	 * usage:在onClick里面添加 SubmitRemarkDialog.dialog(this);
	 * @param context
	 */
	public static void dialog(Context context) {
		// Both buttons only dismiss, and the edit text is never read in this helper. Callers who
		// need the remark build the dialog themselves and read getEditText() in the positive
		// handler.
		final SubmitRemarkDialog dialog = new SubmitRemarkDialog(context);
		dialog.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setOnNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
