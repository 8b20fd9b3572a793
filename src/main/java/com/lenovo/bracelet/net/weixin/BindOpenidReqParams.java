/*
 * Holds a user id, open id and type as public fields, all set once by the constructor.
 */
package com.lenovo.bracelet.net.weixin;

public class BindOpenidReqParams {
	public String userid;

	public String openid;

	public String type;

	public BindOpenidReqParams(String userid, String openid, String type) {
		this.userid = userid;
		this.openid = openid;
		this.type = type;
		
	}
}
