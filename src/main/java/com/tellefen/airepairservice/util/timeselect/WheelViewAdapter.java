package com.tellefen.airepairservice.util.timeselect;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter.
 */
public interface WheelViewAdapter {
	/**
	 * 获得每一项的view
	 * @param index 当前view的位置
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Gives the view for an empty slot, with convertView offered for reuse in the same way as in
	 * getItem.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Get items count
	 * 
	 * @return the count of wheel items原始数据的个数
	 */
	int getItemsCount();
	
	/**
	 * Gives an integer id for the item at index.
	 */
	int getItemId(int index);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver(DataSetObserver)}.
	 * 
	 * @param observer
	 *            the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
