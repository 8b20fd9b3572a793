/*
 * Writes the rendered debug text to a fixed file path when clicked, replacing any existing file
 * content, and confirms with a toast.
 */
package com.lenovo.lenovoabout.debug.item.base;

import android.view.View;
import android.widget.Toast;

import com.lenovo.lenovoabout.debug.item.DebugGroupItem;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class SaveDebugInfoChildItem extends ToTextDebugChildItem {
	String mSavePath;

	public SaveDebugInfoChildItem(ArrayList<DebugGroupItem> infos, String path) {
		super(infos, "保存调试信息", "保存调试信息到文件" + path);
		mSavePath = path;
	}

	public void onClick(View view) {
		try {
			FileOutputStream fos = new FileOutputStream(mSavePath);
			// getBytes uses the platform default charset; if opening or writing fails, the stack
			// trace is printed and no toast appears.
			fos.write(toText().getBytes());
			fos.close();

			Toast.makeText(view.getContext(), "已保存到文件", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
