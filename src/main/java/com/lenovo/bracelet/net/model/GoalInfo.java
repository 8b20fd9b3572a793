/*
 * Step goal model; the one-argument constructor leaves retstring null, and toString prints both
 * fields.
 */
package com.lenovo.bracelet.net.model;

/**
 * 获取目标步数的模型类
 */
public class GoalInfo {
	public int stepTarget;
	public String retstring;

	public GoalInfo() {
	}

	public GoalInfo(int stepTarget, String retstring) {
		this.stepTarget = stepTarget;
		this.retstring = retstring;
	}

	public GoalInfo(int stepTarget) {
		this.stepTarget = stepTarget;
	}

	@Override
	public String toString() {
		return "GoalInfo [stepTarget=" + stepTarget + ", retstring="
				+ retstring + "]";
	}

}
