/*
 * A debug child item that, when clicked, renders the debug groups as text through toText and puts
 * it on the clipboard, then shows a long confirmation toast.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.ClipboardHelper;
import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.util.ArrayList;

public class CopyDebugInfoChildItem extends ToTextDebugChildItem{

	public CopyDebugInfoChildItem(ArrayList<DebugGroupItem> infos) {
		super(infos, "拷贝到粘贴板", "将调试信息拷贝到粘贴板");
		
	}
	public void onClick(View view){
		Context context = view.getContext();
		ClipboardHelper helper = new ClipboardHelper(context);
		// toText walks the stored group list at click time, so groups added to that same list
		// after construction are included.
		helper.setText(toText());
		Toast.makeText(context, "已拷贝", Toast.LENGTH_LONG).show();
	}

}
