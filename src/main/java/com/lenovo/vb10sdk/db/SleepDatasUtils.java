/*
 * Cleans a batch of sleep samples into plausible sleep segments and reports a total for the night.
 * The public filterSleepDatas sorts the samples by time and splits them at gaps longer than 3
 * minutes. Gaps of up to 30 minutes are filled with generated points when the point after the gap
 * falls in hours 0 to 8 and the segment so far is valid. Segments of an hour or less are dropped.
 * Each remaining segment has short runs in each value band smoothed, is rejected if non-sleep
 * values dominate, and has its edges trimmed. Kept points since the last 20:00 are stored in
 * TodaySleepsDB and counted at 3 per point, and the total is sent through VB10Command; samples are
 * changed in place, and mContext must be set by the public method before the helpers run.
 */
package com.lenovo.vb10sdk.db;

import android.content.Context;

import com.zensatix.healthdata.entity.SleepData;
import com.lenovo.vb10sdk.command.VB10Command;
import com.lenovo.vb10sdk.utils.DateConvertUtils;
import com.lenovo.vb10sdk.utils.LogSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 对睡眠数据空洞 与 睡眠状态噪音防抖动
 */
public class SleepDatasUtils
{
    private String TAG = "SleepDatasUtils";

    /**
     * Selects the value band the private filterSleepDatas pass smooths: DEEPSLEEP covers 1 to 9,
     * LIGHTSLEEP 10 to 70 and WAKESLEEP 70 to 1000, so 70 falls in both of the last two.
     */
    enum SleepType
    {
        DEEPSLEEP, LIGHTSLEEP, WAKESLEEP
    }

    /**
     * When true, every sample is logged with its local time and value at each stage; it starts
     * false and is never changed here, so only summary lines are logged.
     */
    private boolean isNeedLog = false;

    /**
     * Assigned only by the public filterSleepDatas; the other methods use it for logging and for
     * TodaySleepsDB, so they rely on that call having run first.
     */
    private Context mContext;

    /**
     * 将分段存储的睡眠数据，过滤出合格的睡眠数据
     */
    public List<SleepData> filterSleepDatas(Context context, List<SleepData> datas)
    {
        List<SleepData> mDatas = null;

        // No context, or fewer than two samples, returns null without sending any total; at least
        // two are needed because splitBySegment compares neighbouring points.
        if (context == null || datas == null || datas.size() < 2)
        {
            LogSDK.e_blue(context, TAG, "The source sleep datas is null or the datas size less than 1 [in filterSleepDatas]", true);
            return mDatas;
        }

        // Stored before any helper runs, since splitBySegment, isVailedSleepData and
        // calSleepTimeLastNight all read mContext.
        mContext = context;

        if (datas != null)
            LogSDK.e_blue(context, TAG, "the source size =" + datas.size(), true);

        // Sorts the caller's list in place by time and groups it into time-contiguous segments.
        List<List<SleepData>> SleepDatas = splitBySegment(context, datas);

        if (SleepDatas != null)
            LogSDK.e_blue(context, TAG, "handler the split size =" + SleepDatas.size(), true);

        // Keeps only segments spanning more than one hour; a null or empty result takes the branch
        // below, which sends a zero total and returns null.
        SleepDatas = removeShortSleepDatas(SleepDatas);

        if (SleepDatas != null)
            LogSDK.e_blue(context, TAG, "handler the removeShortSleepDatas size =" + SleepDatas.size(), true);

        if (SleepDatas == null || SleepDatas.size() < 1)
        {
            LogSDK.e_blue(context, TAG, "The source splitBySegment datas is null or the datas size less than 1", true);
            VB10Command.sendSleepTotalTime(0);
            return mDatas;
        } else
        {
            mDatas = new ArrayList<SleepData>();
        }

        for (int i = 0; i < SleepDatas.size(); i++)
        {   //过滤睡眠分段中的噪音点
            // The three passes run in this order on the same objects, so the wake and light passes
            // see values already rewritten by earlier passes, including runs set to 80.
            filterSleepDatas(SleepDatas.get(i), SleepType.DEEPSLEEP);
            filterSleepDatas(SleepDatas.get(i), SleepType.WAKESLEEP);
            filterSleepDatas(SleepDatas.get(i), SleepType.LIGHTSLEEP);

            // 处理浅睡眠数据噪音
            List<SleepData> tempDatas = isVailedSleepData(SleepDatas.get(i), "from data filte "); //验证该段睡眠数据是否真实/有效
            // Cuts trailing points outside 10 to 49 and rewrites up to five leading stray points
            // to 20; it also returns null when no range is left.
            tempDatas = removeUnnormalDatasInStartAndEndToLightSleep(tempDatas); //去除无用的浅睡眠数据

            if (tempDatas != null)
            {
                LogSDK.e_blue(context, TAG, "************************************" + (i) + "************************************", true);
                for (SleepData sleepData : tempDatas)
                {
                    if (isNeedLog)
                        LogSDK.e_blue(context, TAG, DateConvertUtils.convertUTCToUser(sleepData.getTime(), "yyyyMMddHHmm") +
                                "--sleepData--" + sleepData.getSleepData(), true);

                    mDatas.add(sleepData);
                }
            } else
            {
                LogSDK.e_blue(context, TAG, "this segment is unVailed", true);
            }
        }

        if (mDatas != null)
            LogSDK.e_blue(context, TAG, "the end size =" + mDatas.size(), true);

        // Only points from the last 20:00 up to now are counted, so segments from earlier are
        // returned but left out of the total sent through VB10Command.
        int sleepTime = calSleepTimeLastNight(mDatas);
        LogSDK.e_blue(context, TAG, "calSleepTimeLastNight =" + sleepTime, true);
        VB10Command.sendSleepTotalTime(sleepTime);

        System.gc();
        return mDatas;

    }


    /**
     * Rebuilds TodaySleepsDB from the points between the last 20:00 and now, reads them back and
     * returns 3 per stored point. Deep (up to 9), light (10 to 69) and wake (70 and up) counts are
     * only logged, and wake points are included in the returned total. For example, 120 stored
     * points give 360. A null list returns 0 without touching the database.
     */
    private int calSleepTimeLastNight(List<SleepData> mDatas)
    {
        if (mDatas != null)
        {
            int countTime = 0;
            int deepCount = 0;
            int lightCount = 0;
            int wakeCount = 0;

            long currentTime = System.currentTimeMillis();
            int HH = Integer.valueOf(DateConvertUtils.convertUTCToUser(currentTime, "HH"));
            String startDay = DateConvertUtils.convertUTCToUser(currentTime, "yyyyMMdd");
            long todayStart;

            // Window start: at 21:30 the window opens at 20:00 today; at 07:15 it opens at 20:00
            // of the previous day, found with getNextOrPreDay on the yyyyMMdd number.
            if (HH >= 20)
            {
                todayStart = DateConvertUtils.convertUserToUTCMill(startDay + "20:00", "yyyyMMddHH:mm");
            } else
            {
                String tempToday = DateConvertUtils.getNextOrPreDay(Integer.valueOf(startDay), -1);
                todayStart = DateConvertUtils.convertUserToUTCMill(tempToday + "20:00", "yyyyMMddHH:mm");
            }

            // The table is cleared first so each run holds only this window; the count below comes
            // from what the query returns, not from mDatas directly.
            TodaySleepsDB.getInStance(mContext).deleteSleepData();

            for (SleepData data : mDatas)
            {
                if (data.getTime() >= todayStart && data.getTime() <= currentTime)
                {
                    TodaySleepsDB.getInStance(mContext).insertSingleSleepDayModules(data);
                }
            }

            List<SleepData> tempSleepDatas = TodaySleepsDB.getInStance(mContext).querySleepDatas();
            if (tempSleepDatas != null)
            {
                for (SleepData temp : tempSleepDatas)
                {
                    // Each point counts as 3, matching the 3-minute spacing used by splitBySegment
                    // and addGapData.
                    countTime += 3;

                    if (temp.getSleepData() <=9)
                    {
                        deepCount += 3;
                    } else if (temp.getSleepData() <=69)
                    {
                        lightCount += 3;
                    } else
                    {
                        wakeCount += 3;
                    }

                }
            }

            LogSDK.e_blue(mContext, TAG, " deepCount = " + deepCount + " lightCount = " + lightCount + " wakeCount = " + wakeCount, true);
            return countTime;
        }
        return 0;
    }

    /**
     * 去掉时端比较短的睡眠数据
     */
    private List<List<SleepData>> removeShortSleepDatas(List<List<SleepData>> SleepDatas)
    {

        // Null or empty segments are skipped, and when none qualify the result is an empty list
        // rather than null.
        if (SleepDatas != null && SleepDatas.size() > 0)
        {
            List<List<SleepData>> list = new ArrayList<List<SleepData>>();
            for (int i = 0; i < SleepDatas.size(); i++)
            {
                List<SleepData> temp = SleepDatas.get(i);
                if (temp != null && temp.size() > 0)
                {
                    // Relies on splitBySegment having sorted the points, so last minus first is
                    // the span; it must exceed 3,600,000 ms, so a span of exactly one hour is
                    // dropped.
                    long spanTime = temp.get(temp.size() - 1).getTime() - temp.get(0).getTime();
                    if (spanTime > 60 * 60 * 1000)
                    {
                        LogSDK.e(TAG, "removeShortSleepDatas the spantime is normal = " + spanTime);
                        list.add(temp);
                    } else
                    {
                        LogSDK.e(TAG, "removeShortSleepDatas the spantime is too short = " + spanTime);
                    }
                }
            }
            return list;
        } else
            return null;
    }

    /**
     * 对分段的睡眠数据进行验证
     * <p>
     * 非睡眠点占比超过 80% 或活动点占比达到 50% 时判为无效数据；
     * 非睡眠点占比超过 40% 且起止时间都处于活动时段时也判为无效数据
     */
    private List<SleepData> isVailedSleepData(List<SleepData> datas, String from)
    {
        // Returns the same list object when kept and null when rejected, so callers use the result
        // both as a flag and as the data.
        if (datas == null || datas.size() < 1)
        {
            LogSDK.e_blue(mContext, TAG, from + " isVailedSleepData datas == null || datas.size()<1", true);
            return null;
        }

        float p_zero = 0f;
        float p_active = 0f;
        float zeroCount = 0;
        float activeCount = 0;
        float totalCount = 0;
        LogSDK.e(TAG, "--------------------------+++++++++++++++++++++++++++++");
        for (int j = 0; j < datas.size(); j++)
        {
            if (isNeedLog)
                LogSDK.e_blue(mContext, TAG, DateConvertUtils.convertUTCToUser(datas.get(j).getTime(), "yyyyMMddHHmm") +
                    "--sleepData--" + datas.get(j).getSleepData(), true);

            // 7、80、37、25 及 >=49 的值计为非睡眠点
            if (datas.get(j).getSleepData() == 7 || datas.get(j).getSleepData() == 80 || datas.get(j).getSleepData() == 37 ||datas.get(j).getSleepData() == 25 ||  datas.get(j).getSleepData() >= 49)
            {
                // Zero values are skipped entirely, so totalCount counts only non-zero points;
                // values of 49 and above are both non-sleep and active. Example: 10 non-zero
                // points with 5 at 60 give p_active 0.5, which rejects the segment.
                zeroCount++;
                if (datas.get(j).getSleepData() >= 49) activeCount++;
                totalCount++;
            } else if (datas.get(j).getSleepData() != 0)
            {
                totalCount++;
            }
        }

        if (totalCount != 0)
        {
            // Hours are taken in user time; the second rule needs a start at 20:00 or later and an
            // end in hours 20 to 23, 0 or 1, so an evening segment ending at 02:00 or later is
            // kept even with p_zero above 0.4.
            int startTime = Integer.valueOf(DateConvertUtils.convertUTCToUser(datas.get(0).getTime(), "HH"));
            int endTime = Integer.valueOf(DateConvertUtils.convertUTCToUser(datas.get(datas.size() - 1).getTime(), "HH"));

            p_zero = zeroCount / totalCount;
            p_active = activeCount / totalCount;
            LogSDK.e_blue(mContext, TAG, "startTime = " + startTime + "  endTime = " + endTime + "  zeroCount = " + zeroCount +
                "  totalCount=" + totalCount + "  ver sleep zeroP = " + p_zero + " ver sleep p_active =" + p_active, true);

            if (p_zero > 0.8 || p_active >= 0.5)
            {
                LogSDK.e(TAG, from + " kill p_zero > 0.8 || p_active >= 0.5");
                return null;
            }
            else if (p_zero > 0.4 && startTime >= 20 && ((endTime >= 20 && endTime <= 23) || endTime <= 1))
            {
                LogSDK.e(TAG, from + " kill p_zero > 0.4 and startTime endtime is in the active time");
                return null;
            }
            LogSDK.e(TAG, from + " keep sleepData");
            return datas;
        } else
        {
            // All points were zero, so no ratio can be formed and the segment is rejected.
            LogSDK.e_blue(mContext, TAG, from + " zeroCount = " + zeroCount + "  totalCount=" + totalCount, true);
            return null;
        }
    }

    /**
     * 按规则去掉睡眠数据的头与尾巴（以深浅睡做为判断，更多的尝试用来将疑似噪音化小部位深睡数据）
     */
    private List<SleepData> removeUnnormalDatasInStartAndEnd(List<SleepData> datas)
    {
        // Values 10 to 79 count as sleep here; everything else is treated as edge noise.
        if (datas == null || datas.size() < 1)
        {
            LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd datas == null || datas.size()<1", true);
            return null;
        }

        int startIndex = 0;
        int endIndex = datas.size();

        LogSDK.e_blue(mContext, TAG, "start removeDeepDataInStartAndEnd", true);

        // The forward scan leaves startIndex at the last non-sleep point before the first sleep
        // point at index 3 or later. Example: 5, 20, 5, 20, 20 gives startIndex 2, since index 1
        // is sleep but below 3, index 2 resets startIndex and index 3 stops the scan.
        for (int i = 0; i < datas.size(); i++)
        {
            // 前 3 个点内出现的 10~79 值不结束查找
            if ((datas.get(i).getSleepData() > 9 && datas.get(i).getSleepData() <= 79))
            {
                LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd startIndex = " + startIndex, true);
                if (i >= 3)
                {
                    break;
                }
            } else
            {
                LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd add startIndex value= " + datas.get(i).getSleepData(), true);
                startIndex = i;
            }
        }

        // Stops at the first sleep value from the end, leaving endIndex at the start of the
        // trailing non-sleep run, or at the size if the last point is sleep; index 0 is never
        // visited.
        for (int i = datas.size() - 1; i > 0; i--)
        {
            if ((datas.get(i).getSleepData() > 9 && datas.get(i).getSleepData() <= 79))
            {
                LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd endIndex = " + endIndex, true);
                break;
            } else
            {
                LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd add endIndex value= " + datas.get(i).getSleepData(), true);
                endIndex = i;
            }
        }

        List<SleepData> tempDatas = new ArrayList<SleepData>();

        // When both indices keep their starting values the original list is returned. Otherwise
        // only indices strictly between them are copied, so the point at startIndex is dropped,
        // including index 0 when startIndex is 0; adjacent indices yield an empty list and a
        // crossed range returns null.
        if (startIndex < endIndex)
        {

            if (endIndex == datas.size() && startIndex == 0)
            {
                return datas;
            }

            for (int i = 0; i < datas.size(); i++)
            {
                if (i > startIndex && i < endIndex)
                    tempDatas.add(datas.get(i));
            }
        } else
        {
            LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd after is null", true);
            return null;
        }
        LogSDK.e_blue(mContext, TAG, "removeDeepDataInStartAndEnd after size =" + tempDatas.size(), true);
        datas = tempDatas;

        return datas;
    }

    /**
     * 按规则去掉睡眠数据的头与尾巴（以深浅睡做为判断，更多的尝试用来将疑似噪音化小部位浅睡数据）
     */
    private List<SleepData> removeUnnormalDatasInStartAndEndToLightSleep(List<SleepData> datas)
    {
        // Same scans as removeUnnormalDatasInStartAndEnd but with sleep taken as 10 to 49, so
        // values 50 to 79 also count as noise at both ends.
        if (datas == null || datas.size() < 1)
        {
            LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep datas == null || datas.size()<1", true);
            return null;
        }

        int startIndex = 0;
        int endIndex = datas.size();

        LogSDK.e_blue(mContext, TAG, "start removeUnnormalDatasInStartAndEndToLightSleep", true);

        // Example: 80, 80, 30, 30, 30, 30, 70 gives startIndex 1 here and endIndex 6 from the
        // backward scan.
        for (int i = 0; i < datas.size(); i++)
        {
            // 前 3 个点内出现的 10~49 值不结束查找
            if ((datas.get(i).getSleepData() > 9 && datas.get(i).getSleepData() <= 49))
            {
                LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep startIndex = " + startIndex, true);
                if (i >= 3)
                {
                    break;
                }
            } else
            {
                LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep add startIndex value= " + datas.get(i).getSleepData(), true);
                startIndex = i;
            }
        }

        for (int i = datas.size() - 1; i > 0; i--)
        {
            if ((datas.get(i).getSleepData() > 9 && datas.get(i).getSleepData() <= 49))
            {
                LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep endIndex = " + endIndex, true);
                break;
            } else
            {
                LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep add endIndex value= " + datas.get(i).getSleepData(), true);
                endIndex = i;
            }
        }

        List<SleepData> tempDatas = new ArrayList<SleepData>();

        if (startIndex < endIndex)
        {

            if (endIndex == datas.size() && startIndex == 0)
            {
                return datas;
            }

            // Leading points are kept and rewritten instead of dropped: indices up to startIndex
            // and below 5 get 20, and everything before endIndex is copied, so the example becomes
            // 20, 20, 30, 30, 30, 30. Points from index 5 to startIndex keep their values, and the
            // rewrite changes the SleepData objects themselves, so the caller's segment changes
            // too.
            for (int i = 0; i < datas.size(); i++)
            {
                // 开头最多 5 个游离点强制赋值为 20
                if(startIndex > 0 && i <= startIndex && i<5)
                {
                    datas.get(i).setSleepData(20);
                }

                if (i < endIndex)
                    tempDatas.add(datas.get(i));
            }
        } else
        {
            LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep after is null", true);
            return null;
        }
        LogSDK.e_blue(mContext, TAG, "removeUnnormalDatasInStartAndEndToLightSleep after size =" + tempDatas.size(), true);
        datas = tempDatas;

        return datas;
    }

    /**
     * 将原始睡眠数据按时间分段，相邻点间隔超过 3 分钟时分段
     */
    private List<List<SleepData>> splitBySegment(Context context, List<SleepData> datas)
    {
        if (datas == null || datas.size() < 2)
        {
            LogSDK.e_blue(mContext, TAG, "The source sleep datas is null or the datas size less than 1 [in splitBySegment]", true);
            return null;
        }

        // Sorts the caller's list in place, ascending by time; the gap logic below assumes this
        // order.
        Collections.sort(datas, new Comparator<SleepData>()
        {
            @Override
            public int compare(SleepData lhs, SleepData rhs)
            {
                return lhs.getTime() > rhs.getTime() ? 1 : (lhs.getTime() < rhs.getTime() ? -1 : 0);
            }
        });

        LogSDK.e_blue(context, TAG, "source data", true);
        for (SleepData data : datas)
        {
            if (isNeedLog)
                LogSDK.e_blue(context, TAG, DateConvertUtils.convertUTCToUser(data.getTime(), "yyyyMMddHHmm") +
                    "--sleepData--" + data.getSleepData(), true);

        }
        LogSDK.e_blue(context, TAG, "source data", true);

        List<List<SleepData>> splitDatas = new ArrayList<List<SleepData>>();
        List<SleepData> pecDatas = new ArrayList<SleepData>();

        // Each point except the last is added when visited; the last is added only in an i == size
        // - 2 branch, and each of those branches also closes the open segment.
        for (int i = 0; i < datas.size(); i++)
        {
            if (i < datas.size() - 1)
            {
                pecDatas.add(datas.get(i));

                long span = datas.get(i + 1).getTime() - datas.get(i).getTime();

                // Gaps of up to 3 minutes keep the current segment open.
                if (span <= 3 * 60 * 1000L)
                {
                    if (i == datas.size() - 2)
                    {
                        pecDatas.add(datas.get(i + 1));
                        splitDatas.add(pecDatas);
                    }
                } else
                {//下一段开始于 0~8 点且前段有效时，30 分钟内的间隔补点

                    int NextstartTime = -1;
                    if (pecDatas != null && pecDatas.size() > 0)
                    {
                        int preStartTIME = Integer.valueOf(DateConvertUtils.convertUTCToUser(pecDatas.get(0).getTime(), "HH"));
                        NextstartTime = Integer.valueOf(DateConvertUtils.convertUTCToUser(datas.get(i + 1).getTime(), "HH"));
                    }


                    // Example: a valid segment ending at 01:30 with the next point at 01:45 gets
                    // four points at 01:33 to 01:42, all 70, and the segment continues across the
                    // gap.
                    if (NextstartTime >= 0 && NextstartTime <= 8 && isNeedToAdd(pecDatas))
                    {
                        LogSDK.e(TAG, "splitBySegment  NextstartTime >= 0 && NextstartTime <= 8 && preStartTIME > 22");
                        if (span <= 30 * 60 * 1000L)
                        { //间隔在 3~30 分钟之间时补点
                            LogSDK.e(TAG, "splitBySegment span > 3 minuters but <=30 minuters");
                            List<SleepData> temp = addGapData(datas.get(i).getTime(), datas.get(i + 1).getTime());
                            if (temp != null)
                                pecDatas.addAll(temp);


                            if (i == datas.size() - 2)
                            {
                                pecDatas.add(datas.get(i + 1));
                                splitDatas.add(pecDatas);
                            }
                            // Skips the split below so the segment carries on across the filled
                            // gap.
                            continue;
                        } else
                            LogSDK.e(TAG, "splitBySegment span > 30 ");

                    } else
                    {
                        LogSDK.e(TAG, "splitBySegment ifelse forNextstartTime >= 0 && NextstartTime <= 8 && isNeedToAdd(pecDatas)");
                    }

                    LogSDK.e(TAG, "splitBySegment span time=" + span);
                    LogSDK.e(TAG, "splitBySegment " + DateConvertUtils.convertUTCToUser(datas.get(i).getTime(), "yyyyMMddHHmm") + "----" + DateConvertUtils.convertUTCToUser(datas.get(i + 1).getTime(), "yyyyMMddHHmm"));

                    // Any other gap closes the current segment and starts a new one; if the gap
                    // precedes the last point, that point becomes a one-point segment, which
                    // removeShortSleepDatas later drops because its span is zero.
                    if (pecDatas != null && pecDatas.size() > 0)
                        splitDatas.add(pecDatas);
                    pecDatas = new ArrayList<SleepData>();
                    if (i == datas.size() - 2)
                    {
                        pecDatas.add(datas.get(i + 1));
                        splitDatas.add(pecDatas);
                    }
                }
            }
        }
        return splitDatas;
    }

    /**
     * 判断是否需要补点
     */
    private boolean isNeedToAdd(List<SleepData> pecDatas)
    {
        // True only for a non-empty segment that isVailedSleepData keeps; the check runs on the
        // partial segment built so far.
        if (pecDatas == null || pecDatas.size() < 1)
        {
            LogSDK.e(TAG, "isNeedToAdd pecDatas == null || pecDatas.size()<1 no need to add");
            return false;
        } else
        {
            if (isVailedSleepData(pecDatas, "from data isNeedToAdd ") == null)
            {
                LogSDK.e(TAG, "isNeedToAdd isVailedSleepData(pecDatas) == null no need to add");
                return false;
            }
        }

        LogSDK.e(TAG, "isNeedToAdd need to add");
        return true;
    }

    /**
     * 在两个时间点之间每 3 分钟补一个点，需补的点过多时返回 null
     */
    private List<SleepData> addGapData(long startTime, long endTime)
    {
        List<SleepData> datas = new ArrayList<SleepData>();

        // A non-positive gap gives an empty list.
        if (endTime <= startTime)
        {
            return datas;
        }

        // span is the number of whole 3-minute steps, truncated, so a 29-minute gap gives 9; more
        // than 11 steps returns null, which splitBySegment never triggers since it passes gaps of
        // at most 30 minutes.
        int span = (int) ((endTime - startTime) / (1000 * 60 * 3));

        if (span > 11)
        {
            datas = null;
            return datas;
        }

        // Creates span - 1 points strictly between the two times; only time and sleep value are
        // set on them.
        for (int i = 1; i < span; i++)
        {
            SleepData sleepData = new SleepData();
            sleepData.setTime(startTime + i * 1000 * 60 * 3);
            // With more than five steps, a block of four points starting at (span - 4) / 2 gets 70
            // and the rest 20; for span 10, points 3 to 6 get 70 and 1, 2, 7, 8, 9 get 20. Five or
            // fewer steps give all 70.
            if (span > 5)
            {
                if (i >= (span - 4) / 2 && i <= ((span - 4) / 2 + 4 - 1))
                {
                    sleepData.setSleepData(70); //当中间点补噪音点时
                } else
                    sleepData.setSleepData(20);
            } else
                sleepData.setSleepData(70); //当中间点补噪音点时


            datas.add(sleepData);
        }

        return datas;
    }


    /**
     * Smooths one value band in place by measuring runs of consecutive in-range points. When an
     * out-of-range point ends a run of 1 to 3, the run takes the value of the point just before
     * it; a run longer than 24 becomes 80 unless the band is LIGHTSLEEP, and runs of 4 to 24 stay
     * unchanged.
     */
    private void filterSleepDatas(List<SleepData> datas, SleepType type)
    {
        if (datas == null || datas.size() < 1 || type == null)
        {
            return;
        }

        int sameDateCount = 0;
        int oldValue;
        int lSleepValue = 0;
        int rSleepValue = 0;

        switch (type)
        {
            case DEEPSLEEP:
                lSleepValue = 1;
                rSleepValue = 9;
                break;
            case LIGHTSLEEP:
                lSleepValue = 10;
                rSleepValue = 70;
                break;
            case WAKESLEEP:
                lSleepValue = 70;
                rSleepValue = 1000;
                break;
        }


        for (int i = 0; i < datas.size(); i++)
        {
            SleepData sleepData = datas.get(i);
            int value = sleepData.getSleepData();

            // The last point is never counted into a run, so it always goes to the final branch,
            // even when it is in range.
            if (value >= lSleepValue && value <= rSleepValue && i != datas.size() - 1)
            {
                sameDateCount++;

            } else if (i != datas.size() - 1)
            {

                // Example: DEEPSLEEP with 30, 5, 5, 30 reaches index 3 with a run of 2, so indices
                // 1 and 2 take 30, the value at index 0.
                if (sameDateCount == 0 || sameDateCount > 3)
                {
                    if (sameDateCount > 24 && type != SleepType.LIGHTSLEEP)
                    {
                        //连续过长的噪音补成 80（非睡眠点）
                        for (int j = 0; j < sameDateCount; j++)
                        {
                            datas.get(i - j - 1).setSleepData(80);
                        }
                    }
                } else
                {
                    // A short run at the very start has no point before it and is left as is.
                    if (i - sameDateCount - 1 >= 0)
                    {
                        oldValue = datas.get(i - sameDateCount - 1).getSleepData();

                        for (int j = 0; j < sameDateCount; j++)
                        {
                            datas.get(i - j - 1).setSleepData(oldValue);
                        }
                    }
                }
                sameDateCount = 0;
            } else if (i == datas.size() - 1)
            {
                // A short run still open at the end is not smoothed; only an over-long deep or
                // wake run becomes 80, covering the points before the last one.
                if (sameDateCount != 0)
                {
                    if (sameDateCount > 24 && type != SleepType.LIGHTSLEEP)
                    {
                        //连续过长的噪音补成 80（非睡眠点）
                        for (int j = 0; j < sameDateCount; j++)
                        {
                            datas.get(i - j - 1).setSleepData(80);
                        }
                    }
                } else
                {
                    // When no run is open, the last point is overwritten with its predecessor's
                    // value in every pass, whatever its own value.
                    if (i - sameDateCount - 1 >= 0)
                    {
                        oldValue = datas.get(i - sameDateCount - 1).getSleepData();
                        if (sameDateCount == 0)
                            sameDateCount = 1;
                        for (int j = 0; j < sameDateCount; j++)
                        {
                            datas.get(i - j).setSleepData(oldValue);
                        }
                    }
                }
                sameDateCount = 0;
            }


        }
    }

}
