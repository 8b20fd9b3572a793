/*
 * Pairs a label name with its default value; both are given to the constructor and can be replaced
 * through the setters.
 */
package com.lenovo.bracelet.bean;

public class ItemInfo {
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String name;// 标签名

	public String getDeft() {
		return deft;
	}

	public void setDeft(String deft) {
		this.deft = deft;
	}

	private String deft;// 默认值

	public ItemInfo(String name, String deft) {
		this.name = name;
		this.deft = deft;
	}
}
