/*
 * Maps a server reply carrying retcode, retstring and info onto an object, parsed by one shared
 * ObjectMapper that accepts unquoted field names.
 */
package com.lenovo.bracelet.http.base;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class BaseHttpRespone {
	String retcode, retstring, info;

	/**
	 * Public and static, so every caller shares this mapper and its configuration; the static
	 * block runs once at class load, before reValue can use it.
	 */
	public static ObjectMapper mObjectMapper = new ObjectMapper();
	static {
		// With this feature, a key written as {retcode:"0"} parses even though retcode has no
		// quotes.
		mObjectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,
				true);
	}

	private BaseHttpRespone() {

	}

	/*
	 * 解析json为BaseHttpRespone对象
	 */
	public static BaseHttpRespone reValue(String jsonResult) {
		// Any parse failure is printed and swallowed, so callers get null and must check for it.
		BaseHttpRespone respone = null;
		try {
			respone = mObjectMapper.readValue(jsonResult,
					new TypeReference<BaseHttpRespone>() {
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respone;
	}

	public BaseHttpRespone(String info, String retcode, String retstring) {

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
