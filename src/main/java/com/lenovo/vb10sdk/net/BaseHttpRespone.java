/*
 * Carries three string fields of a server reply and is what HttpAsynTask passes to its listener.
 */
package com.lenovo.vb10sdk.net;

public class BaseHttpRespone {
	
	String info;
	String retcode;
	String retstring;
	
	
	
	/**
	 * The only constructor needs all three values; HttpAsynTask builds one with three nulls, so
	 * any getter may return null.
	 */
	public BaseHttpRespone(String info, String retcode, String retstring) {
		super();
		this.info = info;
		this.retcode = retcode;
		this.retstring = retstring;
	}


	public String getInfo() {
		return info;
	}


	public void setInfo(String info) {
		this.info = info;
	}


	public String getRetcode() {
		return retcode;
	}


	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}


	public String getRetstring() {
		return retstring;
	}


	public void setRetstring(String retstring) {
		this.retstring = retstring;
	}


	@Override
	public String toString() {
		return "BaseHttpRespone [info=" + info + ", retcode=" + retcode
				+ ", retstring=" + retstring + "]";
	}


	
	
}
