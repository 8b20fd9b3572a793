/*
 * Runs an update query in the background and posts the raw response to SusManager as a
 * query-response Message tagged with the affair id and action type. If the reply asks for a server
 * change, the new domain is validated, saved and used to resend the same query. The reply to that
 * second query is the one posted.
 */
package com.lenovo.lps.sus.task;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.EventCodes;

public class QueryThread extends Thread {
	
	private String url = null;//查询结果的url
	private long affairId = -1;//查询的ID
	private int actionType = -1;//查询类型
	
	/**
	 * @param updateAffairId updateAffairId
	 * @param queryActionType actionType
	 * @param queryUrl url
	 */
	public QueryThread(long updateAffairId,int queryActionType,String queryUrl) {
		super();
		affairId = updateAffairId;
		url = queryUrl;
		actionType = queryActionType;
		SusLog.debug("QueryThread constructor, affairId=" + affairId);
	}

	@Override
	public void run() {
		String responeinfo = null;//请求结果
		// An invalid or empty URL skips the request, so the posted message then carries a null
		// obj.
		if (url != null && url.length() > 0 && CommonUtils.isValidUrl(url)) {
			responeinfo = CommonUtils.sendRequest(url, true,5000);
			if (responeinfo != null && responeinfo.contains("CHANGESERVERDN") && responeinfo.contains("SUS-")) {
				String newDN = null;//换源地址
				// Drops as many leading characters as the marker has and parses the rest as JSON
				// holding a SUSRESINFO object.
				String cpureply = responeinfo.substring("SUS-".length());//获取更换源的服务地址标记
				JSONObject susjsob = null;
				String newurl;
				// A malformed reply leaves the first response in place to be posted.
				try {
					susjsob = new JSONObject(cpureply);
					susjsob = susjsob.getJSONObject("SUSRESINFO");
					if (susjsob != null && "CHANGESERVERDN".equals(susjsob.getString("RES"))) {
						newDN = susjsob.getString("NewDN");
						if (newDN != null)
							newDN = newDN.trim();
					}
					if (newDN != null && CommonUtils.isValidDN(newDN)) {
						newurl = CommonUtils.buildUrlWithDN(url, newDN);
						if (newurl != null && CommonUtils.isValidUrl(newurl)) {
							SusLog.debug("Switch ServerDN newDN=" + newDN);
							
							CommonUtils.saveServerDN(newDN);
							
							// send a update query request
							responeinfo = CommonUtils.sendRequest(newurl, true, 5000);
						}
					}
				} catch (JSONException e) {
				}
			}
		}
		Message message = new Message();
		message.obj = null;
		message.getData().putInt("ActionType", actionType);
		message.getData().putLong("updateAffairId", affairId);
		message.what = EventCodes.getCode(EventCodes.SUS_QUERY_RESPONE_EVENT);
		message.obj = responeinfo;
		
		SusManager.sendMessage(message);
		SusLog.debug("QueryThread respone affairId=" + affairId + "; responeinfo=" + responeinfo);
	}

	public void cancel() {
		
	}
}
