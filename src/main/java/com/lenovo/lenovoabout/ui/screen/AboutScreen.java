/*
 * Contract for a screen variant that reacts to creation, selection of a list by index, and back
 * presses.
 */
package com.lenovo.lenovoabout.ui.screen;

public interface AboutScreen {
	void onCreate();
	void displayList(int index);
	boolean onBackPressed(); //返回值：看返回事件是否被处理
}
