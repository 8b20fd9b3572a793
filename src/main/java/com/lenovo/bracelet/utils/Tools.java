/*
 * Holds small helpers: an external-storage check, and a builder that lays out number-and-unit
 * pairs as one styled text.
 */
package com.lenovo.bracelet.utils;

import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Tools {

	/**
	 * 检测是否有SD卡
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// A read-only mount reports a state other than MEDIA_MOUNTED, so it returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 
	 * @param changTextViewSpan 需要设置SPan变的数据（如：距离，行走时间等)，值为数字，键为单位
	 */
	public static Spannable changeDataTextView(LinkedHashMap<String, String> changTextViewSpan){
			Iterator<Map.Entry<String, String>> it = changTextViewSpan.entrySet().iterator();  
			SpannableStringBuilder WordtoSpan=new SpannableStringBuilder();
			// word mirrors the builder's text, so its length gives each span's start and end
			// offsets.
			String word="";
			while (it.hasNext()) {  
				Map.Entry<String, String> entry = it.next();
				WordtoSpan.append(""+entry.getValue());
				int start = word.length();
				word += entry.getValue();
				WordtoSpan.setSpan(new RelativeSizeSpan(1.0f),start,word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.append(""+entry.getKey());
				start = word.length();
				word += entry.getKey();
				// Values are full size and keys half size, so {"km":"3.2"} gives "3.2km" with
				// [0,3) at 1.0 and [3,5) at 0.5; an empty map returns empty text.
				WordtoSpan.setSpan(new RelativeSizeSpan(0.5f),start,word.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} 
			return WordtoSpan;
	}
}
