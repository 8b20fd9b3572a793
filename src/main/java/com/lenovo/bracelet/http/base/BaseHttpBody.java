/*
 * Holds the six string values of a request body and returns them as an array whose order matches
 * the names in BaseUrls.BASE_BODY_PARAMS, so the two arrays line up index by index. Values are set
 * either all at once through the constructor or one at a time through setters, and nothing is
 * checked, so any of them may be null.
 */
package com.lenovo.bracelet.http.base;

public class BaseHttpBody {

	
	private String nsp_svc, access_token, nsp_params, nsp_ts, nsp_ver, 
			   finger_print;
	
	/**
	 * Arguments come in the same order that getBaseParamsValue returns them, with nsp_params
	 * second and access_token third; this is not the order in which the fields are declared.
	 */
	public BaseHttpBody(String nsp_svc, String nsp_params,
			String access_token, String nsp_ts, String nsp_ver,
			String finger_print) {
		this.nsp_svc = nsp_svc;
		this.access_token = access_token;
		this.nsp_params = nsp_params;
		this.nsp_ts = nsp_ts;
		this.nsp_ver = nsp_ver;
		this.finger_print = finger_print;
		
	}
	
	public BaseHttpBody() {
	}
	
	public String getNsp_svc() {
		return nsp_svc;
	}


	public void setNsp_svc(String nsp_svc) {
		this.nsp_svc = nsp_svc;
	}


	public String getNsp_params() {
		return nsp_params;
	}


	public void setNsp_params(String nsp_params) {
		this.nsp_params = nsp_params;
	}


	public String getAccess_token() {
		return access_token;
	}


	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}


	public String getNsp_ts() {
		return nsp_ts;
	}


	public void setNsp_ts(String nsp_ts) {
		this.nsp_ts = nsp_ts;
	}


	public String getNsp_ver() {
		return nsp_ver;
	}


	public void setNsp_ver(String nsp_ver) {
		this.nsp_ver = nsp_ver;
	}


	public String getFinger_print() {
		return finger_print;
	}


	public void setFinger_print(String finger_print) {
		this.finger_print = finger_print;
	}
	
	/**
	 * Builds a new array on each call, so changing the array leaves the fields untouched.
	 * Reordering it without also reordering BASE_BODY_PARAMS would pair each name with the wrong
	 * value.
	 */
	public String[] getBaseParamsValue() {
		String[] paramValue = {nsp_svc,nsp_params,
				access_token,nsp_ts,nsp_ver,
				finger_print};
		return paramValue;
	}
	
	// 打印
	@Override
	public String toString() {
		return "HttpBaseBody [nsp_svc=" + nsp_svc + ", nsp_params="
				+ nsp_params + ", access_token=" + access_token + ", nsp_ts="
				+ nsp_ts + ", nsp_ver=" + nsp_ver + ", finger_print="
				+ finger_print + "]";
	}
	
}
