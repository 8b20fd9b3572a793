/*
 * Immutable record of a user's gender, age, weight and height, all set once by the constructor and
 * only read afterwards; weight is a float and the other three are ints.
 */
package com.lenovo.analytics;

/**
 * 
 * @ClassName: SGUserInfo
 * @Description: SGUserInfo是用户信息的类。
 * 
 */
public class SGUserInfo {
	/**
	 * 性别。
	 */
	private int gender;
	/**
	 * 年龄。
	 */
	private int age;
	/**
	 * 体重(kg)。
	 */
	private float weight;
	/**
	 * 身高(cm)。
	 */
	private int height;

	public SGUserInfo(int gender, int age, float weight, int height) {
		this.gender = gender;
		this.age = age;
		this.weight = weight;
		this.height = height;
	}

	public int getGender() {
		return gender;
	}

	public int getAge() {
		return age;
	}

	public float getWeight() {
		return weight;
	}

	public int getHeight() {
		return height;
	}
}
