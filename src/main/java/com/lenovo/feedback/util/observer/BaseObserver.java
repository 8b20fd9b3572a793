package com.lenovo.feedback.util.observer;

/**
 * onUpdate runs on the main thread, and only for types where interest returns true.
 */
public interface BaseObserver {
	
	/**
	 * 
	 * @param message  更新的消息类型
	 * @param data 更新的数据
	 */
	public void onUpdate(int message, Object data);
	
	/**
	 * 是否关心该消息
	 * @param message 消息类型
	 * @return true 关心， false 不关心
	 */
	public boolean interest(int message);
}
