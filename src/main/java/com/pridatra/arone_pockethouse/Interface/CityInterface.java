/*
 * Callback contract that starts a search for the given boState value.
 */
package com.pridatra.arone_pockethouse.Interface;

public interface CityInterface {
	void startSearch(int boState);
}
