package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;

import java.util.List;

/**
 * Set through IHealthManager.setOnSyncDataListener. Result, progress and saved lists arrive
 * through separate methods.
 */
public interface OnSyncDataListener {
    /**
     * 同步结果
     *
     * @param resultCode 同步情况
     */
    void onSyncResult(int resultCode);
    /**
     * 同步进度
     *
     * @param progress 进度
     */
    void onSyncProgress(int progress);
    /**
     * 数据保存
     *
     * @param resultCode 同步情况
     * @param sportDatas 运动数据
     * @param sleepDatas 睡眠数据
     */
    void onSaveData(int resultCode, List<SportData> sportDatas, List<SleepData> sleepDatas);
}
