/*
 * Holds a user's profile in public fields, filled by the full constructor or left at 0 and null by
 * the empty one. toString lists every field and then appends getString, a shorter form that
 * formats times. sync2Sp writes the fields as strings into a SharedPreferences file named by
 * lenovoid. Most fields are written only when they are non-null or non-zero, so unset fields leave
 * earlier stored values in place.
 */
package com.lenovo.bracelet.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.lenovo.bracelet.net.model.Alarm;
import com.lenovo.bracelet.utils.L;

import java.text.SimpleDateFormat;
import java.util.List;

public class User {
	/****
	 * lenovoid
	 */
	public String lenovoid;

	/****
	 * 用户名
	 */
	public String username;

	/**
	 * 性别
	 */
	public int gender;

	/***
	 * 生日
	 */
	public long birthday;

	/***
	 * 绑定设备的Mac地址
	 */
	public String bandMac;

	/****
	 * 绑定设备的ID
	 */
	public String deviceId;

	/****
	 * 预期目标步数
	 */
	public int goalStep;

	/****
	 * 睡眠开始时间点
	 */
	public long timeSleepStart;

	/****
	 * 睡眠结束时间
	 */
	public long timeSleepEnd;

	/****
	 * 免打扰开始时间点
	 */
	public long timeNoDisturbStart;

	/****
	 * 免打扰结束时间
	 */
	public long timeNoDisturbEnd;

	/**
	 * Saved by sync2Sp as its decimal string, even when it is 0.
	 */
	public int funcSwitch;

	/**
	 * Not written by sync2Sp, so it lives only in this object.
	 */
	public Bitmap head_photo;
	/***
	 * 最新备份时间
	 */
	public long timeLatestBackup;
	/***
	 * 用户昵称
	 */
	public String nickname;
	/***
	 * 身高
	 */
	public int height;
	/***
	 * 体重
	 */
	public int weight;

	/**
	 * Neither sync2Sp nor getString uses this field.
	 */
	public long timeHtwt;
	/***
	 * 步长
	 */
	public int stepLentth;

	/**
	 * Set only by the full constructor and read only by toString; sync2Sp does not save it.
	 */
	private List<Alarm> alarms;

	public User(String lenovoid, String username, int gender, long birthday, String bandMac, String deviceId,
			int goalStep, long timeSleepStart, long timeSleepEnd, long timeNoDisturbStart, long timeNoDisturbEnd,
			int funcSwitch, Bitmap head_photo, long timeLatestBackup, String nickname,int height,int weight, long timeHtwt,
			 int stepLentth, List<Alarm> alarms) {
		this.lenovoid = lenovoid;
		this.username = username;
		this.gender = gender;
		this.birthday = birthday;
		this.bandMac = bandMac;
		this.deviceId = deviceId;
		this.goalStep = goalStep;
		this.timeSleepStart = timeSleepStart;
		this.timeSleepEnd = timeSleepEnd;
		this.timeNoDisturbStart = timeNoDisturbStart;
		this.timeNoDisturbEnd = timeNoDisturbEnd;
		this.funcSwitch = funcSwitch;
		this.head_photo = head_photo;
		this.timeLatestBackup = timeLatestBackup;
		this.nickname = nickname;
		this.height=height;
		this.weight=weight;
		this.timeHtwt=timeHtwt;
		this.stepLentth=stepLentth;
		this.alarms = alarms;
	}

	public User() {

	}

	@Override
	public String toString() {
		return "User [lenovoid=" + lenovoid + ", username=" + username + ", gender=" + gender + ", birthday=" + birthday
				+ ", bandMac=" + bandMac + ", deviceId=" + deviceId + ", goalStep=" + goalStep + ", timeSleepStart="
				+ timeSleepStart + ", timeSleepEnd=" + timeSleepEnd + ", timeNoDisturbStart=" + timeNoDisturbStart
				+ ", timeNoDisturbEnd=" + timeNoDisturbEnd + ", funcSwitch=" + funcSwitch
				+ ", head_photo=" + head_photo
				+ ", timeLatestBackup="
				+ timeLatestBackup + ", nickname=" + nickname + ", height="+height+", weight="+weight+", timeHtwt="+timeHtwt
				+", stepLentth="+stepLentth+", alarms=" + alarms + "]\n" + getString();
	}

	/**
	 * Birthday gets the full date pattern; sleep, no-disturb and backup times get only HH:mm in
	 * the default time zone. A null or zero field still leaves its comma, e.g. "[lenovoid =
	 * a,,gender = 0,...". Height, weight and step length are not shown.
	 */
	public String getString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		StringBuilder sbd = new StringBuilder();
		sbd.append("[");
		sbd.append((lenovoid != null) ? "lenovoid = " + lenovoid : "").append(",");
		sbd.append((username != null) ? "username = " + username : "").append(",");
		sbd.append(("gender = " + gender)).append(",");
		// DateFormat.format accepts the boxed long as a Number and treats it as epoch millis.
		sbd.append((birthday != 0) ? ("birthday = " + sdf.format(birthday)) : "").append(",");
		sbd.append((bandMac != null) ? "bandMac = " + bandMac : "").append(",");
		sbd.append((deviceId != null) ? "deviceId = " + deviceId : "").append(",");
		sbd.append((goalStep != 0) ? "goalStep = " + goalStep : "").append(",");
		sbd.append(timeSleepStart == 0 ? "" : ("timeSleepStart = " + hm.format(timeSleepStart))).append(",");
		sbd.append(timeSleepEnd == 0 ? "" : ("timeSleepEnd = " + hm.format(timeSleepEnd))).append(",");
		sbd.append(timeNoDisturbStart == 0 ? "" : ("timeNoDisturbStart = " + hm.format(timeNoDisturbStart)))
				.append(",");
		sbd.append(timeNoDisturbEnd == 0 ? "" : ("timeNoDisturbEnd = " + hm.format(timeNoDisturbEnd))).append(",");
		sbd.append("funcSwitch = " + funcSwitch).append(",");
		sbd.append(timeLatestBackup == 0 ? "" : ("lastUpdateTime = " + hm.format(timeLatestBackup))).append(",");
		sbd.append("]");
		return sbd.toString();
	}

	/**
	 * 同步用户信息到 SP
	 * 
	 * @param ctx
	 */
	public void sync2Sp(Context ctx) {
		L.i("User", "sync2SharedPreferences");
		// Without lenovoid there is no file name, so only a log line is written.
		if (lenovoid == null) { 
			L.i("User", "err. lenovoid is null."); 
		}else { 
			SharedPreferences sp=ctx.getSharedPreferences(lenovoid, Context.MODE_PRIVATE); 
			  SharedPreferences.Editor edit=sp.edit();
			  
			  if(lenovoid != null){ edit.putString(UserFiled.lenovoid, lenovoid); }
			  if(username != null){ edit.putString(UserFiled.username, username); }
			  
			  if(nickname != null){ 
				  edit.putString(UserFiled.nickname, nickname); 
			  } 
			  
			  // Gender is always written, so a 0 here overwrites any stored value.
			  edit.putString(UserFiled.gender, gender + "");
			  
			  // Zero means unset here, so a real 0 cannot clear a stored value; the same holds for
			  // each numeric field written below under a != 0 check.
			  if(birthday != 0){ edit.putString(UserFiled.birthday, birthday + ""); }
			  
			  if(bandMac != null) { edit.putString(UserFiled.bandMac, bandMac); }
			  
			  if(deviceId != null) { edit.putString(UserFiled.deviceId, deviceId); }
			  
			  if(goalStep != 0){ edit.putString(UserFiled.goalStep, goalStep + ""); }
			  
			  if(timeSleepStart != 0){ edit.putString(UserFiled.timeSleepStart,timeSleepStart + ""); }
			  
			  if(timeSleepEnd != 0){ edit.putString(UserFiled.timeSleepEnd,timeSleepEnd + ""); }
			  
			  if(timeNoDisturbStart != 0){ edit.putString(UserFiled.timeNoDisturbStart, timeNoDisturbStart + ""); }
			  
			  if(timeNoDisturbEnd != 0){ edit.putString(UserFiled.timeNoDisturbEnd,timeNoDisturbEnd + ""); }
			  
			  edit.putString(UserFiled.funcSwitch, funcSwitch + "");
			  
			  // The backup time is saved under the key lastUpdateTime, not a key named after the
			  // field.
			  if(timeLatestBackup != 0){ edit.putString(UserFiled.lastUpdateTime,timeLatestBackup + ""); }
			  
			  if(height != 0){ edit.putString(UserFiled.height, height + ""); }
			  
			  if(weight != 0){ edit.putString(UserFiled.weight, weight + ""); }
			  
			  if(stepLentth != 0){ edit.putString(UserFiled.stepLentth, stepLentth + ""); 
			  } 
			  // commit writes to disk synchronously on the calling thread.
			  edit.commit(); 
		}
	}
}
