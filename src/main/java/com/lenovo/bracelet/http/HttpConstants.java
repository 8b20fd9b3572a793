/*
 * Holds one shared integer code, SUBMIT_USERINFO, equal to 1.
 */
package com.lenovo.bracelet.http;

public class HttpConstants {

	public static final int SUBMIT_USERINFO = 1;
}
