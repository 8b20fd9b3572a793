/*
 * Holds the fields of a token reply and can build itself from JSON through reValue, which uses one
 * shared mapper that accepts unquoted field names.
 */
package com.lenovo.bracelet.http.token;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class TokenRespone {
	
	public static ObjectMapper mObjectMapper = new ObjectMapper();
	static {
		mObjectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES,true);
	}
	
	/**
	 * Catches every exception, so a malformed reply shows up only as a printed stack trace and a
	 * null return, which callers must check for.
	 */
	public static TokenRespone reValue(String jsonResult)  {
		TokenRespone respone = null;
		try {
			respone = mObjectMapper.readValue(jsonResult, new TypeReference<TokenRespone>() {
			});	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return respone;
	}
	
	String ServerAddress, postkey, token;
	/**
	 * Unlike the String retcode in BaseHttpRespone, this one is an int, and it is 0 until it is
	 * set.
	 */
	int retcode;
	
	public String getServerAddress() {
		return ServerAddress;
	}

	public void setServerAddress(String ServerAddress) {
		this.ServerAddress = ServerAddress;
	}

	public String getPostkey() {
		return postkey;
	}

	public void setPostkey(String postkey) {
		this.postkey = postkey;
	}

	public int getRetcode() {
		return retcode;
	}

	public void setRetcode(int retcode) {
		this.retcode = retcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "TokenRespone [ServerAddress=" + ServerAddress + ", postkey="
				+ postkey + ", retcode=" + retcode + ", token=" + token + "]";
	}
	
	
}
