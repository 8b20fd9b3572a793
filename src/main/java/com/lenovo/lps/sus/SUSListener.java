package com.lenovo.lps.sus;

/**
 * 软件升级动作轨迹事件监听器，事件监听器需回答软件升级动作轨迹的发展，其会对
 * 一些事件发出响应动作
 */
public interface SUSListener {

    /**
     * 对软件升级动作中发生的事件做出响应，如：完成绑定、下载、安装、升级中的进度信息、
     * 软件升级动作成功和失败等事件
     *
     * @param dataType         事件类型
     * @param broadcastMessage 广播消息内容
     * @param obj              反馈的数据对象
     * @param messageTag       消息标签
     */
    void onUpdateNotification(EventType dataType, String broadcastMessage,
                              Object obj, long messageTag);
}
