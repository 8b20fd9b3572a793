/*
 * Plain holder of a lenovoid with height, weight and time values.
 */
package com.lenovo.bracelet.data;

public class UserHW {

	public String lenovoid;

	public int height;

	public int weight;
	
	public long time;

}
