/*
 * Base class for fragments hosted in a BaseFragmentActivity. A subclass builds its layout with
 * setFragmentContentView. That call must come after onAttach, because it needs the stored
 * activity, and before onCreateView, which only returns the prebuilt view. Inflating also
 * registers the fragment as the activity's command listener, so clicks the activity handles reach
 * execute here. The host must also implement OnFragmentInteractionListener, and an optional
 * destroy listener is notified when the fragment is destroyed.
 */
package com.tellefen.airepairservice.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellefen.airepairservice.util.pulltorefresh.PullToRefreshLayout;

public abstract class BaseFragment extends Fragment implements BaseFragmentActivity.CommandListener{
	protected BaseFragmentActivity context;
	protected View view;
	private OnFragmentInteractionListener mListener;
	public static interface DestoryListener{
		public void FragmentDestory();
	}
	protected DestoryListener destorylistener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 // This cast runs outside the try, so a host that is not a BaseFragmentActivity fails with
		 // a plain ClassCastException, not the message below.
		 context=(BaseFragmentActivity)activity;
		try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
	}
	/**
	 * 设置布局
	 * @param layout
	 */
	public void setFragmentContentView(int layout){
		// Inflates without a parent. It also replaces the activity's single command listener, so
		// the last fragment to call this receives the activity's clicks.
		view=LayoutInflater.from(context).inflate(layout, null);
		context.setCommandlistener(this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The container and inflater are ignored. If setFragmentContentView has not run yet, this
		// returns null and the fragment shows no view.
		return view;
	}
	public FragmentManager getSupportFragmentManager() {
		return  context.getSupportFragmentManager();
	}
	/**
	 * Searches only inside the layout inflated by setFragmentContentView, so it must be called
	 * after that.
	 */
	public View findViewById(int id) {
		return  view.findViewById(id);
	}

	public Context getFragment() {
		return view.getContext();
	}

	public void execute(View v){
		
	}
	@Override
	public FragmentActivity getContext() {
		return context;
	}
	@Override
	public void onDestroy() {
		// The destroy listener is notified before the platform's own teardown in super.onDestroy.
		if (destorylistener!=null) {
			destorylistener.FragmentDestory();
		}
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that onButtonPressed does nothing once the fragment is detached.
		mListener = null;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	public DestoryListener getDestorylistener() {
		return destorylistener;
	}
	public void setDestorylistener(DestoryListener destorylistener) {
		this.destorylistener = destorylistener;
	}
	public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
	public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
	/**
	 * Routes clicks from views registered through setOnClick into onBaseClick, which subclasses
	 * override; the default does nothing.
	 */
	class MyOnClick implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBaseClick(v);
		}
	}
	public void setOnClick(View v){
		v.setOnClickListener(new MyOnClick());
	}
	public void onBaseClick(View v){
		
	}

	/**
	 * 列表请求失败时结束下拉刷新(queryType 2)或上拉加载(queryType 3)
	 *
	 * @return 上拉加载失败时退回的页数(下次上拉重新请求失败的那页), 否则pageNo不变
	 */
	protected int queryFail(int pageNo, int pageNum, int queryType, PullToRefreshLayout pullToRefreshLayout) {
		// queryType 2 ends a pull-down refresh as failed and keeps pageNo. queryType 3 ends a
		// load-more as failed and returns pageNum minus one, e.g. pageNum 4 gives 3. Any other
		// type returns pageNo unchanged.
		if (queryType == 2) {
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		} else if (queryType == 3) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			return pageNum - 1;
		}
		return pageNo;
	}
}
