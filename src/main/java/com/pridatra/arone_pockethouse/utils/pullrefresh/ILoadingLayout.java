package com.pridatra.arone_pockethouse.utils.pullrefresh;

/**
 * Contract the pull-to-refresh container uses to read a header or footer view's size and state,
 * and to feed it pull progress.
 */
public interface ILoadingLayout {
	
	public enum State {
		/**
		 * 初始状态
		 */
		NONE, 
		/**
		 * 正常状态，在刷新后
		 */
		RESET, 
		/**
		 * 下拉刷新
		 */
		PULL_TO_REFRESH, 
		/**
		 * 松开刷新
		 */
		RELEASE_TO_REFRESH, 
		/**
		 * 正在刷新中
		 */
		REFRESHING,
		/**
		 * 推荐使用REFRESHING代替它：）
		 */
		@Deprecated
		LOADING, 
		/**
		 * 没有更多数据了
		 */
		NO_MORE_DATA,
		/**
		 * 手动刷新
		 */
		MANUAL_REFRESHING;		
	}

	/**
	 * 获取布局内容大小
	 * @return
	 */
	public int getContentSize();

	/**
	 * 获取状态
	 * @return
	 */
	public State getState();
	/**
	 * 拉伸
	 * @param scaleOfLayout
	 */
	public void onPull(float scaleOfLayout);

	/**
	 * 设置状态
	 * @param state
	 */
	public void setState(State state);
}
