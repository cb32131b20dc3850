package com.pridatra.arone_pockethouse.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel viewCache adapter
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item viewCache related to specified position. 
	 * May return null if there is no item view related to specified position.
	 * @param index the item index
	 * @param cachedView the viewCache that can be used
	 * @param parent the parent viewCache 
	 * @return viewCache of specified wheel item
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets a viewCache indicating empty wheel item
	 * @param cachedView the viewCache that can be used
	 * @param parent the parent viewCache
	 * @return viewCache of empty wheel item
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter, eg. changes of content or item count.
	 * @param observer the observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
 	 * @param observer the observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
}
