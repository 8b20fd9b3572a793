/*
 * User profile model with public fields: height and weight are kept as strings beside their format
 * strings, and gender as an int. Fill it through the all-argument constructor, or build it empty
 * and assign fields; toString prints every field.
 */
package com.lenovo.bracelet.net.model;

public class UserInfo {
	public String height;
	public String weight;
	public int gender;
	public String birthday;
	public String nickName;
	public String heightFormat;
	public String weightFormat;
	public String retstring;

	public UserInfo(String height, String weight, int gender, String birthday,
			String nickName, String heightFormat, String weightFormat,
			String retstring) {
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.birthday = birthday;
		this.nickName = nickName;
		this.heightFormat = heightFormat;
		this.weightFormat = weightFormat;
		this.retstring = retstring;
	}

	@Override
	public String toString() {
		return "UserInfo [height=" + height + ", weight=" + weight
				+ ", gender=" + gender + ", birthday=" + birthday
				+ ", nickName=" + nickName + ", heightFormat=" + heightFormat
				+ ", weightFormat=" + weightFormat + ", retstring=" + retstring
				+ "]";
	}

	public UserInfo() {
	}

}
