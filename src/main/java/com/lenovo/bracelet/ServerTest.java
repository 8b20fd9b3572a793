/*
 * Lists five server read calls in a ListActivity. Tapping a row builds a listener that logs and
 * toasts the response, then fires the matching NetRequest call. Its answer arrives later through
 * that listener.
 */
package com.lenovo.bracelet;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;

/**
 * Developer screen (opened from TestMode) that calls the app server's read requests by hand and
 * shows each answer.
 */
public class ServerTest extends ListActivity {
    private static final String TAG = "ServerTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labels follow the order of the switch cases below: user info, goal info, settings,
        // today's sport data and today's sleep detail; reordering one means reordering the other.
        String[] str = { "获取用户信息", "获取目标信息", "获取设置信息", "获取今天运动数据", "获取今天睡眠详情" };
        getListView().setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, str));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new listener is made per tap, so several requests can be in flight at once and
                // each answer is shown when it arrives.
                HttpAsynTask.HttpResultListener show = new HttpAsynTask.HttpResultListener() {
                    @Override
                    public void onResult(BaseHttpRespone t) {
                        L.Note(TAG, "" + t);
                        // A null response stands for a failed request and shows a fixed failure
                        // text instead of calling toString.
                        T.show(ServerTest.this, t == null ? "访问失败" : t.toString());
                    }
                };
                // Begin and end get the same day tag, so the sport and sleep queries cover today
                // only.
                String today = TimeTools.getDayTag(System.currentTimeMillis());
                switch (position) {
                    case 0:
                        NetRequest.getUserInfo(ServerTest.this, show);
                        break;
                    case 1:
                        NetRequest.getGoalInfo(ServerTest.this, show);
                        break;
                    case 2:
                        NetRequest.getSettingInfo(ServerTest.this, show);
                        break;
                    case 3:
                        NetRequest.getSportData(ServerTest.this, today, today, show);
                        break;
                    case 4:
                        NetRequest.getSleepDetail(ServerTest.this, today, today, show);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
