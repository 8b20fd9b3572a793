/*
 * Debug list screen whose rows insert generated step or sleep history into BrandDB, query sleep
 * history, open ServerTest, scan a vbTestLog folder, or send fixed network requests and only log
 * the results. The generated sample arrays are static and built only on the first tap of each
 * kind. Later taps insert the same samples again, and the days argument has an effect only the
 * first time.
 */
package com.lenovo.bracelet;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.bracelet.utils.TimeUtils;

import java.util.Random;

public class TestMode extends ListActivity {
    private static final String TAG  = "TestMode";
    private Context mContext;

    private ListView listView;
    /**
     * Generated step samples keyed by epoch milliseconds. The array stays null until the first
     * step insert and then lives for the whole process.
     */
    private static LongSparseArray<Integer> dataSteps;
    /**
     * Generated sleep samples, cached in the same way as dataSteps.
     */
    private static LongSparseArray<Integer> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        listView = getListView();
        String[] str = {
            "添加近100天运动数据",
            "添加近10天睡眠数据",
            "查看睡眠数据",
            "打开ServerTest",
            "扫描vbTestLog",
            "解绑手环",
            "测试FW版本",
            "测试BT版本",
            "获取总步数" ,};
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, str));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 8:
                        L.Note(TAG,"getSportData");
                        // The response is logged only when it is not null.
                        NetRequest.getSportData(mContext, "20150920", "20150922", new HttpAsynTask.HttpResultListener() {
                            @Override
                            public void onResult(BaseHttpRespone httpBaseRespone) {
                                if (httpBaseRespone!=null){
                                    L.Note(TAG,""+httpBaseRespone.toString());
                                }
                            }
                        });
                        break;
                    case 6:
                        // The listener logs whatever arrives, null included.
                        NetRequest.getVersion(mContext, NetRequest.VersionType.DEVICE_VERSION, "F0:13:C3:00:01:01 ", new HttpAsynTask.HttpResultListener() {
                            @Override
                            public void onResult(BaseHttpRespone httpBaseRespone) {
                                Log.i(TAG, "httpBaseRespone = " + httpBaseRespone);
                            }
                        });
                        break;
                    case 7:
                        NetRequest.getVersion(mContext, NetRequest.VersionType.BT_VERISON, "F0:13:C3:00:01:01 ", new HttpAsynTask.HttpResultListener() {
                            @Override
                            public void onResult(BaseHttpRespone httpBaseRespone) {
                                Log.i(TAG, "httpBaseRespone = " + httpBaseRespone);
                            }
                        });
                        break;

                    case 5:
                        NetRequest.unBindByAddress(mContext, "CF:5D:56:D7:37:D8", new HttpAsynTask.HttpResultListener() {
                            @Override
                            public void onResult(BaseHttpRespone httpBaseRespone) {
                                L.i(TAG, "" + httpBaseRespone.getRetstring());
                            }
                        });
                        break;
                    case 0:
                        // Inserts 50 days of step samples on the first tap; every later tap reuses
                        // the cached array.
                        addStepHistory(50);
                        T.show(mContext, "添加成功！");
                        break;
                    case 1:
                        addSleepHistory(100);
                        T.show(mContext, "添加成功！");
                        break;
                    case 2:
                        BrandDB.getInstance(mContext).querySleepHistory();
                        break;
                    case 3:
                        startActivity(new Intent(mContext, ServerTest.class));
                        break;
                    case 4:
                        vbTestLog();
                        break;
                }

            }
        });
    }

    /**
     * Logs the path, then hands the vbTestLog directory under the external storage root to
     * VBApp.scannerPath.
     */
    protected void vbTestLog() {
        L.i(TAG, Environment.getExternalStorageDirectory().getAbsolutePath() + "/vbTestLog");
        VBApp.scannerPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vbTestLog");
    }

    private void addStepHistory(final int days) {
        // Without a user id, the default user is assumed so that the inserted rows have an owner.
        if (BraceletUtils.lenovoid == null) {
            BraceletUtils.lenovoid = UserFiled.sp_default_user;
        }
        long start = System.currentTimeMillis();
        BrandDB brandDB = new BrandDB(VBApp.appContext);


        Random random = new Random();

        if (dataSteps == null) {
            dataSteps = new LongSparseArray<>();
            // Integer division drops the remainder, so the result is the current time truncated to
            // a whole number of days, which is midnight UTC.
            long tmp = System.currentTimeMillis() / 86400000l * 86400000l;
            for (int k = 0; k < days; k++) {
                // Subtracting eight hours and adding five gives a start three hours before UTC
                // midnight. With days=50, k=49 starts three hours before today's midnight and k=0
                // starts 49 days earlier.
                long time = tmp - (days - k - 1) * 86400000l - 28800000L + 5 * 3600 * 1000;      //时间入库前要-8小时
                // 300 samples spaced three minutes apart cover 15 hours per day, so the days never
                // overlap. Each sample gets a random value from 0 to 29.
                for (int j = 0; j < 300; j++) {
                    dataSteps.put(time + j * 3 * 60 * 1000, random.nextInt(30));
                }
            }

        }
        // This first timing covers only building the array; the second timing also includes the
        // database insert.
        L.i(TAG, "addStepHistory  ,create data use " + (System.currentTimeMillis() - start) + " ms");
        brandDB.insertStepData(dataSteps);
        L.i(TAG, "addStepHistory  " + dataSteps.size() + " lines , use " + (System.currentTimeMillis() - start) + " ms");
    }

    private void addSleepHistory(int days) {
        if (BraceletUtils.lenovoid == null) {
            BraceletUtils.lenovoid = UserFiled.sp_default_user;
        }
        BrandDB brandDB = new BrandDB(VBApp.appContext);


        Random random = new Random();

        if (data == null) {
            data = new LongSparseArray<>();

            // The first step sets the base to today's UTC midnight; the next line moves it eight
            // hours earlier.
            long tmp = System.currentTimeMillis() / 86400000l * 86400000l;
            tmp = tmp - 28800000L;

            for (int k = 0; k < days; k++) {
                // Each day's session starts four hours before the base, then moves later by 0 to
                // 46 random steps of three minutes, which is up to 138 minutes.
                long time = tmp - (days - k - 1) * 86400000l - 4 * 3600 * 1000;
                time = time + 3 * 60 * 1000 * random.nextInt(47);
                L.i(TAG, "addSleepHistory " + TimeUtils.sdf_ymdhmsS.format(time));
                // The session has between 1 and 200 samples, spaced three minutes apart.
                int len = random.nextInt(200);
                for (int j = 0; j < len + 1; j++) {
                    // nextInt(4) returns 0 to 3, and both 0 and 3 leave remainder 0. So the first
                    // value appears about half the time and each of the other two about a quarter
                    // of the time.
                    int step = random.nextInt(4);
                    if (step % 3 == 0) {
                        data.put(time + j * 3 * 60 * 1000, 0x07);
                    } else if (step % 3 == 1) {
                        data.put(time + j * 3 * 60 * 1000, 0x0f);
                    } else if (step % 3 == 2) {
                        data.put(time + j * 3 * 60 * 1000, 0x41);
                    }
                }
            }
        }
        brandDB.insertSleepData(data);
    }
}
