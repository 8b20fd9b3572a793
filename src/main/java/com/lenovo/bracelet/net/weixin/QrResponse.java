/*
 * Holds an error code and message, device_num and a list of CodeListItem entries.
 */
package com.lenovo.bracelet.net.weixin;

import java.util.List;

public class QrResponse {
	public String errcode;

	public String errmsg;

	public String device_num;

	public List<CodeListItem> code_list;
}
