/*
 * Holds one firmware release note as raw text sections and formats them for display. Accessors
 * strip a leading bracketed label, pull out a numeric size and indent multi-line sections by four
 * spaces. getUpdateInfoOverly merges two notes into one block.
 */
package com.lenovo.bracelet.net.model;

import com.lenovo.bracelet.utils.L;

public class FwVersionReleaseNote {
	public String versionname;
	public String size;
	public String newadd;
	public String debug;
	public String update;
	public String other;

	@Override
	public String toString() {
		return "versionname:\n    " + versionname + "\n" + "size:\n    " + size
				+ "\n" + "newadd:\n    " + newadd + "\n" + "debug:\n    "
				+ debug.replaceAll("\n", "\n    ") + "\n" + "update:\n    "
				+ update + "\n" + "othe:\n    " + other;
	}

	/**
	 * Returns the text after the last ']': "[size]2.3M" gives "2.3M", and a value with no ']'
	 * comes back whole.
	 */
	public String getSize() {
		return size.contains("]") ? size.substring(size.lastIndexOf("]") + 1,
				size.length()) : size;
	}

	public String getVersion() {
		return versionname.contains("]") ? versionname.substring(
				versionname.lastIndexOf("]") + 1, versionname.length())
				: versionname;
	}

	/**
	 * Keeps only the first run of digits: "1024KB" gives 1024, and "2.3M" gives 2 because the dot
	 * ends the run. A value with no digits gives 0, and a run too large for an int makes parseInt
	 * throw.
	 */
	public int getSizeInt() {
		StringBuilder sb = new StringBuilder();
		L.i("MIANACTIVITY", "size = " + size);
		for (int i = 0; i < size.length(); i++) {
			if (size.charAt(i) >= '0' && size.charAt(i) <= '9') {
				sb.append(size.charAt(i));
			} else if (sb.length() > 0) {
				break;
			}
		}
		if (sb.length() > 0) {
			return Integer.parseInt(sb.toString());
		} else {
			return 0;
		}
	}

	public String getUpdateInfo() {
		return "    " + newadd.trim().replaceAll("\n", "\n    ") + "\n    "
				+ debug.trim().replaceAll("\n", "\n    ") + "\n    "
				+ update.trim().replaceAll("\n", "\n    ");
	}
	//合并，将几个版本叠加的日志合并
	public static String getUpdateInfoOverly(FwVersionReleaseNote note1,
			FwVersionReleaseNote note2) {
		// Each section of each note is kept only if it has at least five characters after
		// trimming. note1's text is then followed directly by note2's with no separator, and the
		// result is indented like getUpdateInfo.
		FwVersionReleaseNote ret = new FwVersionReleaseNote();
		ret.newadd = "";
		ret.debug = "";
		ret.update = "";
		if (note1.newadd.trim().length() < 5) {
			ret.newadd += "";
		} else {
			ret.newadd += note1.newadd;
		}
		if (note2.newadd.trim().length() < 5) {
			ret.newadd += "";
		} else {
			ret.newadd += note2.newadd;
		}
		if (note1.debug.trim().length() < 5) {
			ret.debug += "";
		} else {
			ret.debug += note1.debug;
		}
		if (note2.debug.trim().length() < 5) {
			ret.debug += "";
		} else {
			ret.debug += note2.debug;
		}
		if (note1.update.trim().length() < 5) {
			ret.update += "";
		} else {
			ret.update += note1.update;
		}
		if (note2.update.trim().length() < 5) {
			ret.update += "";
		} else {
			ret.update += note2.update;
		}

		return "    " + ret.newadd.trim().replaceAll("\n", "\n    ") + "\n    "
				+ ret.debug.trim().replaceAll("\n", "\n    ") + "\n    "
				+ ret.update.trim().replaceAll("\n", "\n    ");
	}
}
