/*
 * Callback contract for starting a search by type, number and BoState.
 */
package com.pridatra.arone_pockethouse.Interface;

public interface SearchInterface {
	/*启动搜索*/
	void StartSearch( int SearchType,int number,int BoState );
}
