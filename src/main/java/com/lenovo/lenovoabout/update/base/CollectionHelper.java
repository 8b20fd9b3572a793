/*
 * Turns a list of strings into one separated string and back again.
 */
package com.lenovo.lenovoabout.update.base;

import java.util.ArrayList;
import java.util.List;

public class CollectionHelper {
	/**
	 * ["a", "b"] with "," gives "a,b"; an empty or null list gives "".
	 */
	public String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				// The separator goes only between items, never before the first one.
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/**
	 * The reverse of join; empty parts are dropped, so "" gives an empty list.
	 */
	public List<String> split(String text, String separator) {
		List<String> result = new ArrayList<String>();
		// Pattern.quote makes the separator literal: "." splits only at dots, not at every
		// character as a bare regex would.
		for (String item : text.split(java.util.regex.Pattern.quote(separator))) {
			// So "a,,b" gives [a, b], and an item that was empty or held the separator does not
			// come back the same after a join and split.
			if (item.length() > 0) {
				result.add(item);
			}
		}
		return result;
	}
}
