/*
 * Base activity that hides the title bar, registers itself with AppManager on creation, and
 * forwards each click it handles to one settable command listener, which BaseFragment sets to
 * itself.
 */
package com.tellefen.airepairservice.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.tellefen.airepairservice.AppManager;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	protected CommandListener commandlistener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppManager.getAppManager().addActivity(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if (commandlistener != null) {
			commandlistener.execute(v);
		}
	}
	public interface CommandListener{
		public void execute(View v);
	}
	public void setCommandlistener(CommandListener commandlistener) {
		this.commandlistener = commandlistener;
	}
	public Activity getCurrentActivity(){
		return this;
	}
}
