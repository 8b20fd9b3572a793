/*
 * Receives a sync result code together with the lists of sport and sleep samples in a single call.
 */
package com.zensatix.healthdata.provider;

import com.zensatix.healthdata.entity.SleepData;
import com.zensatix.healthdata.entity.SportData;

import java.util.List;

public interface IOnSyncDatasListener {
    void onResult(int resultCode,List<SportData> sportData, List<SleepData> sleepData);
}
