/*
 * Shows a dialog for editing a user name. Each constructor calls create(), which inflates
 * update_username_dialog, keeps the edit box and both buttons, and sets the layout as content.
 * Callers read the entry through getEditText() and attach handlers with the two setters. This
 * class sets no handlers, so each handler has to dismiss the dialog itself.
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
 * 修改用户名对话框
 */
public class UpdateUserNameDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Must be assigned before create() runs, because create() uses it to get the inflater service.
     */
    private Context context;
    private EditText et_user_name;

    public UpdateUserNameDialog(Context context) {
        super(context, R.style.exitDialog);
        this.context = context;
        create();
    }

    public UpdateUserNameDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        create();
    }

    /**
     * Runs from both constructors so the fields are ready before any setter is called.
     */
    @Override
    public void create() {
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.update_username_dialog, null);
        et_user_name = (EditText) layout.findViewById(R.id.et_user_name);
        positiveButton = (Button) layout.findViewById(R.id.positive_button);
        negativeButton = (Button) layout.findViewById(R.id.negative_button);
        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }
    
    /**
     * The return type is View, so callers cast it to EditText to read or set the name.
     */
    public View getEditText() {
    	return this.et_user_name;
    }
    
    /**
     * A new listener replaces the previous one on the same button.
     */
    public void setOnPositiveClickListener(View.OnClickListener listener) {
    	positiveButton.setOnClickListener(listener);
    }
    
    public void setOnNegativeClickListener(View.OnClickListener listener) {
    	negativeButton.setOnClickListener(listener);
    }
}
