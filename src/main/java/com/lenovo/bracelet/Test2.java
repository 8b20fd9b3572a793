/*
 * Manual upgrade-test screen. Each of the first three rows sets the BleSwUpdate test flags, runs
 * WifiMonitor.r2 on a new thread and closes the activity. Creating the screen sets the static
 * TestUpgradeManual flag to true, and nothing in this class sets it back.
 */
package com.lenovo.bracelet;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.bracelet.net.WifiMonitor;
import com.lenovo.bracelet.utils.L;

public class Test2 extends ListActivity {

    private final static String TAG = "Test2";
    /**
     * Once this activity has been created, the flag stays true for the rest of the process.
     */
    public static boolean TestUpgradeManual = false;
    private ListView listView;
    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TestUpgradeManual = true;
        mContext = this;

        listView = getListView();
        final String[] str = {
            "测试升级蓝牙(白名单, 可反复测试) ",
            "测试升级主控(白名单, 可反复测试)  ",
            "测试升级蓝牙、主控(白名单, 可反复测试) ",
            " ",
            " ",
            " ",
            " ",
            " ",
            " " };
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, str));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The last row only logs an empty note, and rows 3 to 7 have no case, so
                    // tapping them does nothing.
                    case 8:
                        L.Note(TAG, "");
                        break;

                    // The flags are set before the thread starts, so r2 already sees the chosen
                    // mode when it runs; the activity then finishes without waiting for it.
                    case 0:
                        BleSwUpdate.TestOnlyUpgradeBt = true;
                        BleSwUpdate.TestOnlyUpgradeFw = false;
                        new Thread(WifiMonitor.r2).start();
                        mContext.finish();
                        break;
                    case 1:
                        BleSwUpdate.TestOnlyUpgradeFw = true;
                        BleSwUpdate.TestOnlyUpgradeBt = false;
                        new Thread(WifiMonitor.r2).start();
                        mContext.finish();
                        break;
                    // The third row clears both flags instead of setting one of them.
                    case 2:
                        BleSwUpdate.TestOnlyUpgradeFw = false;
                        BleSwUpdate.TestOnlyUpgradeBt = false;
                        new Thread(WifiMonitor.r2).start();
                        mContext.finish();
                        break;
                }
            }
        });
    }

}
