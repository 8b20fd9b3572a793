/*
 * History record of a calendar value and its detail; toString labels calendar as day.
 */
package com.lenovo.bracelet.net.model;

/**
 * 获取历史记录
 */
public class HistoryDetail {
	public String calendar;
	public String detail;

	@Override
	public String toString() {
		return "HistoryDetail [day=" + calendar + ", detail=" + detail + "]";
	}

}
