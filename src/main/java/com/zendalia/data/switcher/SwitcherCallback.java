/*
 * Receives a switcher result as a plain int.
 */
package com.zendalia.data.switcher;

public interface SwitcherCallback {
	void onSwitchResult(int result);
}
