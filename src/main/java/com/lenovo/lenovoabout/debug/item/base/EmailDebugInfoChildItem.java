/*
 * Builds a send intent addressed to one fixed recipient, with a fixed subject and the rendered
 * debug text as body, and launches it when the item is clicked.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

public class EmailDebugInfoChildItem extends ToTextDebugChildItem{
	String mEmail;
	public EmailDebugInfoChildItem(ArrayList<DebugGroupItem> infos, String email) {
		super(infos, "发送邮件", "发送本页调试信息到: "+email);
		mEmail = email;
	}
	public void onClick(View view){
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { mEmail });// 收件人
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "About 调试信息");// 主题
		intent.putExtra(android.content.Intent.EXTRA_TEXT, toText());// 内容
		Context context = view.getContext();
		try {
			// Any exception from starting the activity, such as no installed app handling the send
			// action, is caught and shown as a toast, so the click never crashes the list.
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "找不到电子邮件客户端", Toast.LENGTH_LONG).show();
		}
	}

}
