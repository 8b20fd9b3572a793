/*
 * Wraps one goal setting string; toString returns it, or "null".
 */
package com.lenovo.bracelet.net.model;

public class GoalSetting {
	public String goalsetting;
	@Override
	public String toString() {
		return "" + goalsetting;
	}
}
