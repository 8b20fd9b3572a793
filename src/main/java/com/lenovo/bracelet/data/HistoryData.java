/*
 * Bundles a lenovoid with two maps from timestamp to value, one for sports and one for sleeps. The
 * constructor supplies TreeMaps, so keys iterate in ascending time order. Maps passed to the
 * setters replace them and keep their own ordering. toString lists every sports line before every
 * sleeps line, each as a date in the default time zone followed by ":" and the value.
 */
package com.lenovo.bracelet.data;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class HistoryData {

	public String lenovoid;
	
	public Map<Long, Integer> sports;
	
	public Map<Long, Integer> sleeps;
	
	public HistoryData(){
		sports = new TreeMap<Long , Integer>();
		sleeps = new TreeMap<Long , Integer>();
	}

	public String getLenovoid() {
		return lenovoid;
	}

	public void setLenovoid(String lenovoid) {
		this.lenovoid = lenovoid;
	}

	public Map<Long, Integer> getSports() {
		return sports;
	}

	public void setSports(Map<Long, Integer> sports) {
		this.sports = sports;
	}

	public Map<Long, Integer> getSleeps() {
		return sleeps;
	}

	public void setSleeps(Map<Long, Integer> sleeps) {
		this.sleeps = sleeps;
	}
	
	@Override
	public String toString() {
		StringBuilder sbd = new StringBuilder();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		
		for (Long t : sports.keySet()) {
			sbd.append(sdf.format(t)).append(":").append(sports.get(t)).append("\n");
		}
		for (Long t : sleeps.keySet()) {
			sbd.append(sdf.format(t)).append(":").append(sleeps.get(t)).append("\n");
		}
		return "HistoryData "+"\n"+"lenovoid="+ lenovoid+"\n"+sbd.toString();
	}
}
