package com.tellefen.airepairservice.util.pulltorefresh;

/**
 * 上拉加载、下拉刷新公共接口
 */
public interface Pullable {
	/**
	 * 判断是否准备能够上拉加载数据
	 * 
	 * @return true表示可对被拖动的View执行上拉加载，false表示不能
	 */
	boolean canPullUp();
	
	/**
	 * 判断是否准备能够下拉刷新数据
	 * 
	 * @return true表示可对被拖动的View执行下拉刷新，false表示不能
	 */
	boolean canPullDown();
}
