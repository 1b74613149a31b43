package com.tellefen.airepairservice.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.tellefen.airepairservice.AppManager;

/**
 * Activity base with no title bar for the plain screens. It registers itself with AppManager on
 * creation and is the click listener that subclasses pass as this and override.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppManager.getAppManager().addActivity(this);
	}
	@Override
	public void onClick(View v) {
	}
	public Activity getCurrentActivity(){
		return this;
	}
}
