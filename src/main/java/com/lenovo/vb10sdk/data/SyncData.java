/*
 * Holds one parsed device record: an epoch-millisecond time, a count whose meaning depends on the
 * type, and whether the record is sport data, sleep data or the sleep ready period. All fields
 * stay mutable through setters.
 */
package com.lenovo.vb10sdk.data;

public class SyncData {
	long mTime;
	int mSteps;
	SyncDataType mType;
	
	public SyncData(long time, int step,SyncDataType type){
		mTime = time;
		mSteps = step;
		mType = type;
	}
	
	public enum SyncDataType{
		Ready_Data,//准备期，睡眠数据的一个特殊数据。
		Sleep_Data,//睡眠数据
		Sport_Data //运动数据
	}
	
	public void setTime(long time){
		mTime = time;
	}
	
	public long getTime(){
		return mTime;
	}
	
	public void setSteps(int steps){
		mSteps = steps;
	}
	
	public int getSteps(){
		return mSteps;
	}
	
	public void setType(SyncDataType type){
		
		mType = type;
	}
	
	public SyncDataType getType(){
		return mType;
	}
 }
