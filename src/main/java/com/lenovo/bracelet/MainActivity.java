/*
 * Hosts the app's home screen: a drawer menu, a title bar with menu and share buttons, and a
 * HomeFragment, and from here it starts the band service, tries to reconnect a saved band, and
 * pushes weather and city text to the band. Location and weather pass through mHandler: message 12
 * starts a location request, the location callback picks a city code or falls back to a
 * coordinate-based request, and messages 9 and 13 carry the resulting Weather into MessageUtils.
 * Sharing works on one screenshot at a time: onClick clears PIC_DIR, has the step or sleep
 * fragment capture under a timestamp, and opens a ShareDialog whose picName the WeChat, Weibo and
 * system-share methods use to rebuild the image path, so share must run before any of them. A
 * public static mMainActivity and static flags expose activity state, and showUpdateDeviceDialog
 * gates the band update prompt on stored release data, connection state and a once-per-day tag.
 */
package com.lenovo.bracelet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensatix.healthdata.entity.DeviceInfo;
import com.google.gson.Gson;
import com.lenovo.bracelet.adapter.LocationNetwork;
import com.lenovo.bracelet.adapter.MenuListAdapter;
import com.lenovo.bracelet.adapter.RequestForeignWeatherHandler;
import com.lenovo.bracelet.adapter.RequestWeatherForCodeHandler;
import com.lenovo.bracelet.bean.Address;
import com.lenovo.bracelet.ble.BleActivity;
import com.lenovo.bracelet.ble.BleReceiver;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.BleSwUpdate;
import com.lenovo.bracelet.ble.DeviceActionReceiver;
import com.lenovo.bracelet.ble.DeviceStatus;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.data.AreaPicker;
import com.lenovo.bracelet.entity.NavDrawerItem;
import com.lenovo.bracelet.fragment.AboutWebActivity;
import com.lenovo.bracelet.fragment.BandDialActivity;
import com.lenovo.bracelet.fragment.HomeFragment;
import com.lenovo.bracelet.fragment.SettingsActivity;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.home.AccessTokenKeeper;
import com.lenovo.bracelet.home.ShareDialog;
import com.lenovo.bracelet.net.FirewareChecker;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.NetUtils;
import com.lenovo.bracelet.net.WifiMonitor;
import com.lenovo.bracelet.net.model.FwVersionReleaseNote;
import com.lenovo.bracelet.object.Weather;
import com.lenovo.bracelet.service.BatteryStatusReceiver;
import com.lenovo.bracelet.service.MyNotificationService;
import com.lenovo.bracelet.service.ScreenReceiver;
import com.lenovo.bracelet.setting.AssistOptionActivity;
import com.lenovo.bracelet.setting.RemoteTakePictureActivity;
import com.lenovo.bracelet.setting.SetMyProfileActivity;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.lenovoabout.AboutItem;
import com.lenovo.lenovoabout.AboutItemCallback;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutManager;
import com.lenovo.lenovoabout.api.UpdateManager;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.vb10sdk.connection.XwConnection;
import com.lenovo.vb10sdk.utils.SharePreferencesUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**主界面*/
@SuppressWarnings("deprecation")
public class MainActivity extends FragmentActivity implements IWeiboHandler.Response, View.OnClickListener {

    /**
     * Log tag used for this activity's log lines; other log calls use their own tags such as
     * "LocationNetwork" or "bracelet".
     */
    public static final String TAG = "MIANACTIVITY";

    /**
     * Drawer container found in onCreate; onClick opens or closes mDrawerList inside it.
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * Created lazily on the first WeChat image share in getWechatDialogData and reused afterwards.
     */
    private IWXAPI mIWXAPI;

    /** 微博微博分享接口实例 */
    private IWeiboShareAPI mWeiboShareAPI = null;

    public static IWXAPI api; /** 注册到微信 */

    /**
     * Set to this in onCreate and used by callbacks, dialogs and the handler as the activity
     * context; mHandler's message 12 does nothing while it is still null.
     */
    public static MainActivity mMainActivity;

    /**
     * Drawer adapter built in initMenuList; onStart refreshes it so drawer items can pick up
     * changed data after returning to this screen.
     */
    private BaseAdapter menuListAdapter;

    /**
     * Added in onCreate as the content fragment; onClick reads its index to decide whether the
     * step or sleep page is captured for sharing.
     */
    public HomeFragment mHomeFragment;

    /**
     * Only one share dialog exists at a time; its picName is the timestamp that the share methods
     * turn into PIC_DIR/<picName>.png.
     */
    private ShareDialog mRecordDialog;

    /**
     * Set to true once registerBatteryListener has registered the battery receiver.
     */
    public boolean hasRegisteBatteryStatusReceiver;
    private BatteryStatusReceiver batteryStatusReceiver;//电源变化
    /**
     * Cleared by handler message 10.
     */
    private boolean isExit;
    /**
     * Request code matched in onActivityResult to tell the Bluetooth-enable result apart from
     * other results.
     */
    public static final int REQUEST_ENABLE_BT = 76;

    private boolean push_battery;
    /**
     * Wall-clock time in milliseconds of the last weather message sent to the band, set by handler
     * messages 9 and 13.
     */
    public static long weatherMessageRefashTime;
    /**
     * False between onStart and onStop, true after onStop; public static so it can be read without
     * an activity reference.
     */
    public static boolean isStoped;

    
    // 自定义的 广播接收器，用于接收在相应动作发生后需要作出响应的通知
    private BroadcastReceiver language_Switch_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A locale change sends message 12, so a fresh location and weather request runs and
            // the city name sent to the band follows the new language.
            String action = intent.getAction();
            //系统语言改变
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                mHandler.sendEmptyMessage(12);
            }
        }
    };
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initTitle and the findViewById calls below, which all
        // look up views in menu_layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        L.Note(TAG, "accountid = "+BraceletUtils.lenovoid+", userid = "+BraceletUtils.userid);
        
        // Copies the current user id into shared preferences under the SDK's USERID key.
        SharePreferencesUtils.putString(this, SharePreferencesUtils.USERID, BraceletUtils.userid);
        
        setTheme(R.style.AboutTheme_Light);//关于条目什么样 
        
        // initTitle wires the title buttons to this activity's onClick, so the drawer and share
        // actions work from here on.
        initTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();//Activity加载中的Fragment
        mHomeFragment = new HomeFragment();
        // replace puts HomeFragment into the content container; commit schedules it rather than
        // running it at once.
        fragmentTransaction.replace(R.id.content, mHomeFragment);
        fragmentTransaction.commit();
        
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // initMenuList needs mDrawerList, so the lookup just above must come first.
        initMenuList();
        mMainActivity = this;
        // Starts the band service only when no instance exists yet, so a reopened screen does not
        // issue a second start.
        if (BleService.getInstance() == null) {
            startService(new Intent(this, BleService.class));
        }
        // Fills mWeatherType, which handler message 13 needs to map a weather description to a
        // band weather code.
        initWeatherType();
        registerBatteryListener();
        about();//更新信息
        
        // After 5 seconds, asks for notification access if it is missing and runs an update check,
        // so neither dialog appears while the screen is still loading.
        mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        checkNotificationListenerPermission();
		        UpdateManager updateManager = new UpdateManager(VBApp.appContext);//更新检验
		        updateManager.check(true, true, true);
			}
		}, 5000L);
        
        /**微博注册*/
        L.i(TAG, "createWeiboAPI");
        // The Weibo share API is created and registered here so iShare can send through
        // mWeiboShareAPI later.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);
        L.i(TAG, "registerApp");
        mWeiboShareAPI.registerApp();


        // After 18 seconds a server check runs through WifiMonitor.
        mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				L.i(TAG, "WifiMonitor serverCheck");
				WifiMonitor.serverCheck();
			}
		}, 18*1000L);
        
        // A stored band MAC is kept only if BleService.validateMAC accepts it; otherwise it is
        // cleared both in storage and in DeviceStatus, so no reconnect is tried with a bad
        // address.
        String bandMac = UserData.get(mMainActivity, UserFiled.bandMac,null);
        if(!BleService.validateMAC(bandMac) ) {
        	UserData.put(mMainActivity, UserFiled.bandMac,null);
        	DeviceStatus.deviceMac = null;
        } else {
        	DeviceStatus.deviceMac = bandMac;
        }

        
        //未连接时，将连接状态改为断连状态
    	if (XwConnection.getConnectionState() != 3) {
			// If the link is not in state 3 but the status still says connected (2003), it is
			// moved to the disconnected status (2004) so the status and the link state agree.
			if (DeviceStatus.devicestatus == 2003) {// 连接状态，手环断开
				DeviceStatus.devicestatus = 2004;// 断连状态
			}
		}
		
        //尝试重连
        if (DeviceStatus.deviceMac != null && XwConnection.getConnectionState() != 3 && XwConnection.getConnectionState() != 1) {
            L.i(TAG, " 进入主页，尝试一次重连");
            BleReceiver.reConnect(mMainActivity);
        }


        //屏幕状态监听
        ScreenReceiver.registerListener(this);

        // Listens for system locale changes; language_Switch_Receiver then triggers a new location
        // request.
        IntentFilter language_Filter = new IntentFilter();
        language_Filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(language_Switch_Receiver, language_Filter);
    }

	private void initDrawerLayoutListener() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {
				// 侧边栏打开回调
				L.i("DrawerLayout",
						"onDrawerOpened ");

				 if(menuListAdapter != null){
					 menuListAdapter.notifyDataSetChanged();
				 }

			}

			@Override
			public void onDrawerClosed(View arg0) {
				// 侧边栏关闭回调
				L.i("DrawerLayout",
						"onDrawerClosed ");
			}
		});
	}
    
    /**初始化侧拉栏*/
    private void initMenuList() {
        // Titles and icons come from two parallel resource arrays; index i in one matches index i
        // in the other.
        String[] mNavMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);// 加载menu菜单名称
        TypedArray mNavMenuIconsTypeArray = getResources().obtainTypedArray(R.array.nav_drawer_icons);// 加载slider菜单图标
        
        ArrayList<NavDrawerItem> mNavDrawerItems = new ArrayList<NavDrawerItem>();// 侧滑栏列表具体内容

        // The first row is the profile header, so drawer position n (for n from 1) shows title and
        // icon n-1.
        mNavDrawerItems.add(new NavDrawerItem(getString(R.string.not_logged_in), R.drawable.user_portrait02));
        // getResourceId returns -1 when the array has no resource at that index.
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[0], mNavMenuIconsTypeArray.getResourceId(0, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[1], mNavMenuIconsTypeArray.getResourceId(1, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[2], mNavMenuIconsTypeArray.getResourceId(2, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[3], mNavMenuIconsTypeArray.getResourceId(3, -1)));
        
        String language = getResources().getConfiguration().locale.getLanguage();
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[4], mNavMenuIconsTypeArray.getResourceId(4, -1)));
        mNavDrawerItems.add(new NavDrawerItem(mNavMenuTitles[5], mNavMenuIconsTypeArray.getResourceId(5, -1)));

        // The TypedArray is recycled after all six icon ids have been read, since it must not be
        // used after recycle.
        mNavMenuIconsTypeArray.recycle(); 
    
        //侧拉适配器
        menuListAdapter = new MenuListAdapter(VBApp.appContext, mNavDrawerItems);
        mDrawerList.setAdapter(menuListAdapter);
        
        //侧拉栏点击事件
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.i(TAG, "onItemClick : position = " + position);
                // Positions follow the list built above: 0 is the profile header, 1 to 5 open the
                // five feature screens or actions, and 6 opens the about screen.
                switch (position) {
                case 0:
                    startActivity(new Intent(mMainActivity , SetMyProfileActivity.class));
                    break;
                case 1:
                    startActivity(new Intent(mMainActivity , AssistOptionActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(mMainActivity , RemoteTakePictureActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(mMainActivity, BandDialActivity.class));
                    break;
                case 4:
                {
                	startActivity(new Intent(mMainActivity , SettingsActivity.class));
                    break;
                }
                case 5:
                {
                    String language = getResources().getConfiguration().locale.getLanguage();//当前定义的语言类型
                        // Without the WeChat package installed only a toast is shown; otherwise
                        // execWeixin checks login before sending the request.
                        if (!hasPackageInstalled(MainActivity.this, "com.tencent.mm")) {//判断微信是否安装
                            T.show(MainActivity.this, R.string.wechat_toast);
                        } else {
                            execWeixin();
                        }
                    break;
                }
                case 6:
                	  // No break here, so case 6 falls through to default, which only breaks.
                	  execAbout();   
                default:
                    break;
                }
            }
        });
    }

    private void initTitle() {
        // The custom status bar view is hidden and the title bar gets a white background.
        findViewById(R.id.status_bar).setVisibility(View.GONE);
        findViewById(R.id.title_bar).setBackgroundColor(
                getResources().getColor(R.color.white));//白色背景
        final TextView leftView = (TextView) findViewById(R.id.left_title);
        leftView.setTextColor(0XFFFFFFFF);
        leftView.setVisibility(View.VISIBLE);
        leftView.setText(getResources().getText(
                R.string.app_name));
        // This second text color replaces the white set a few lines above, so the title is shown
        // in base_bg_blue.
        leftView.setTextColor(getResources().getColor(
                R.color.base_bg_blue));
        
        final ImageView menuView = (ImageView) findViewById(R.id.left_bt);
        menuView.setImageResource(R.drawable.icon_more01);
        // Both title buttons share this activity's onClick, which tells them apart by view id.
        menuView.setOnClickListener(this);

        final ImageView functionBtn = ((ImageView) findViewById(R.id.right_bt));
        functionBtn.setVisibility(View.VISIBLE);
        functionBtn.setImageResource(R.drawable.icon_share02);
        functionBtn.setOnClickListener(this);
    }
    
    @TargetApi(19)
	private static void setTranslucentStatus(Activity activity, boolean on) {  
        Window win = activity.getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            winParams.flags &= ~bits;  
        }  
        win.setAttributes(winParams);  
    } 
    
    private LocationNetwork mLocationNetwork;
	private double mLat;
	private double mLng;

    /**
     * Creates the location helper once; its callback runs for each successful fix and starts the
     * weather request that fits the result.
     */
    private void initLocationNetwork() {
        if (mLocationNetwork == null) {
        	mLocationNetwork = new LocationNetwork(VBApp.appContext, new LocationNetwork.IAddress() {
				@Override
				public void address(Address l) {
					L.i("LocationNetwork","定位成功执行回调，" + l);
					// Latitude and longitude are kept for getForeignWeatherData, which needs
					// coordinates when no city code is found.
					mLat = l.getLatitude();
					mLng = l.getLongitude();
					 
					 mCurCityName ="";
					 mCurCityName = l.getCity();
					 
					 // A fix without a city name goes straight to the coordinate-based weather
					 // request.
					 if(TextUtils.isEmpty(mCurCityName)){//得到位置信息，但的不到城市名字
						 L.w("LocationNetwork","mCurCityName is null ， 执行国外天气获取方法");
						 getForeignWeatherData();
					 }else{
						 // A trailing 市 is removed, e.g. 北京市 becomes 北京, so the name matches the
						 // area table.
						 if(mCurCityName.endsWith("市")){
							 mCurCityName = mCurCityName.substring(0,mCurCityName.indexOf("市"));
						 }
						 
						 //搜索需要
						 String areaName = l.getDistrict().substring(0, l.getDistrict().length() - 1);
						 String curCityCode = AreaPicker.getAreaId(areaName, mCurCityName);
						 // No area id means the place is not in the table, so the coordinate-based
						 // request is used instead.
						 if(TextUtils.isEmpty(curCityCode)){
							 getForeignWeatherData();
						 }else{
							 getWeatherDataForCode(curCityCode);
						 }
					 }
				}
			});
        }
    }
    
    /**请求定位*/
    public void requestLocation() {
        L.d("bracelet", "requestLocation");
        mHandler.sendEmptyMessage(12);
    }

    protected void onStart() {
    	// Sets BleReceiver.needUpdateRealTimeTotal and clears isStoped each time the screen
    	// becomes visible.
    	BleReceiver.needUpdateRealTimeTotal = true;
        isStoped = false;
        L.i(TAG, "onStart");
        super.onStart();
        if(menuListAdapter != null){
        	L.i(TAG, "notifyDataSetChanged");
        	menuListAdapter.notifyDataSetChanged();
        }
    }
    
    private void execWeixin() {

        // Without a login token only a toast is shown; with one, the WeChat request is built and
        // sent off the main thread.
        if (TextUtils.isEmpty(BraceletUtils.token)) {
            T.show(mMainActivity , R.string.please_login_account);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // 通过WXAPIFactory工厂，获取IWXAPI的实例
                    IWXAPI api = WXAPIFactory.createWXAPI(VBApp.appContext, "YOUR_WECHAT_DEVICE_APP_ID", true);

                    // 将该app注册到微信
                    api.registerApp("YOUR_WECHAT_DEVICE_APP_ID");
                    try {
                        // The user id is appended after '#', so the request carries the current
                        // user; it is sent as extMsg on a biz-profile jump request.
                        String weixinDeviceQr = "http://we.qq.com/d/YOUR_DEVICE_QR_TICKET#" + BraceletUtils.userid;
                        L.i("NetRequest", "weixinDeviceQr : " + weixinDeviceQr);
                    
                        if (!TextUtils.isEmpty(weixinDeviceQr)) {
                            JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                            req.toUserName = "YOUR_WECHAT_ACCOUNT_ID";
                            req.profileType = 1;
                            req.extMsg = weixinDeviceQr;

                            api.sendReq(req);
                            L.i(TAG, "sendReq");
                        }
                    } catch (Exception e) {
                        // Any failure while building or sending is only printed; the user gets no
                        // message.
                        e.printStackTrace();
                    }
                    
                }
            }.start();
        }
    }
    
    private void execAbout() {
		// Builds the about screen: a firmware-update item callback only when the band is in
		// connection state 3, plus instructions and community entries.
		AboutManager manager = new AboutManager(mMainActivity);

		AboutItemCallback itemCallback = null;
		// When not in state 3, itemCallback stays null and that null is stored in
		// AboutManager.firewareCallback, clearing any callback set by an earlier call.
		if (XwConnection.getConnectionState() == 3 ) {
			 itemCallback = new AboutItemCallback() {

				@Override
				public void onNoUpdate() {
					setTitle(R.string.firmware_Update);
					T.show(mMainActivity,
							R.string.is_last_release);
				}

				@Override
				public void onHasNewVersion(String version) {
					setTitle(R.string.firmware_Update);
					setSummary(version);
				}

				@Override
				public void onActivityResume() {
					L.i("FirewareChecker",
							"onActivityResume");
					setTitle(R.string.firmware_Update);
					// Falls back to the default user name before the shared preferences below are
					// read.
					if (TextUtils.isEmpty(BraceletUtils.lenovoid)) {
						BraceletUtils.lenovoid = UserFiled.sp_default_user;
					}
					SharedPreferences sharedPreferences = VBApp.appContext
							.getSharedPreferences(UserFiled.sp_users,
									Context.MODE_PRIVATE);

					// The title is set to firmware update again only when a release is flagged as
					// new and the stored versions are higher than the band's.
					boolean hasNewRelease = sharedPreferences.getBoolean(
							UserFiled.hasNewRelease, false);

					if (hasNewRelease) {
						DeviceInfo deviceInfo = BleService.getVBManager()
								.getDeviceInfo();
						if (deviceInfo == null ) {
							L.w(TAG, "deviceInfo == null ");
						} else {
							L.Note("FirewareChecker",
									"deviceInfo = " + deviceInfo);
							String fwVersion = sharedPreferences.getString(
									UserFiled.updateFwVersion, "");
							String btVersion = sharedPreferences.getString(
									UserFiled.updateBtVersion, "");
							// compareToIgnoreCase compares character by character, so e.g. V1.3
							// counts as newer than V1.2; either the BT or the firmware version
							// being higher is enough.
							if (btVersion.compareToIgnoreCase(deviceInfo
									.getBtVersion()) > 0
									|| fwVersion
											.compareToIgnoreCase(deviceInfo
													.getSoftVersion()) > 0) {
								setTitle(R.string.firmware_Update);
							}
						}
					}
				}
			};

			itemCallback.vOnClickListener = new View.OnClickListener() {
							
				@Override
				public void onClick(View v) {
					// Clicking the update item checks the connection state first, then the network
					// type, and only then marks the item as checking and starts FirewareChecker.
					if (XwConnection.getConnectionState() != 3) {
						T.show(mMainActivity, "没有连接设备,无法检测!!!");
					} else if (NetUtils.getNetType(mMainActivity) == 0) {
						T.show(mMainActivity, "没有网络,请检查!");
					} else {
						((ListItemView) v).setTitle(R.string.ab_checking_update);
						new FirewareChecker(mMainActivity).check();
					}
				}
			};
			
		} 
		// The callback is static so AboutManager can read it when the about screen is built.
		AboutManager.firewareCallback = itemCallback;

		// 添加使用说明
		Intent intentInstructions = new Intent(mMainActivity, AboutWebActivity.class);
		intentInstructions.putExtra("url", "http://help.example/help/index.html");
		// Each PendingIntent gets its own request code, so the two about items do not share one
		// PendingIntent.
		manager.addAboutItem(new AboutItem("instructions",
				PendingIntent.getActivity(mMainActivity, 20150902,
						intentInstructions, 0)));

		// 添加论坛交流
		Uri uri = Uri
				.parse("http://club.example/forum.php?mod=forumdisplay&fid=1107&filter=lastpost&orderby=lastpost");
		Intent intentCommunity = new Intent(Intent.ACTION_VIEW, uri);
		manager.addAboutItem(new AboutItem("community",
				PendingIntent.getActivity(mMainActivity, 20150903,
						intentCommunity, 0)));

		// Starts the about screen after both items are added; items added after this call would
		// not be part of this launch.
		manager.startAboutActivity();
	}
    
    protected void onResume() {
        L.i(TAG, "onResume");
        super.onResume();//优先处理Resume里面的
        
        // Boolean.parseBoolean returns false for null, so a missing setBind value counts as not
        // bound; the pairing screen opens only if no band MAC is known either.
        if(!Boolean.parseBoolean(UserData.get(mMainActivity, UserFiled.setBind, null))){////未设置绑定
        	if(DeviceStatus.deviceMac == null){
        		startActivity(new Intent(mMainActivity, BleActivity.class));//连接手环
        	}
        }
    }


    /**
     * 功能描述： 配置 关于条目的属性
     */
    private void about() {
        // The auto check interval is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; checks also run
        // when the about screen opens and on Wi-Fi connect, and only over Wi-Fi.
        new AboutConfig(VBApp.appContext).edit()
                .channel("vbApp").
                appIcon(R.drawable.app_icon).theme("light")
                .showCheckUpdate(true).showFeedback(false)
                .autoCheckUpdateByTime(24 * 60 * 60 * 1000L)
                .autoCheckUpdateOnAboutActivityCreate(true)
                .autoCheckUpdateOnWiFiConnected(true)
                .autoCheckUpdateOnlyWiFi(true)
                .commit();
    }

    /** 检测是否有通知栏监听的权限 */
    private void checkNotificationListenerPermission() {
        // The secure setting lists the enabled notification listener components; it is null when
        // none are enabled, and a match on this package name means access is already granted.
        String enable = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (enable == null || !enable.contains(getPackageName())) {//还未开启监听权限
            // The dialog only asks; confirm hands off to MyNotificationService.GrantPermission,
            // cancel just closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.notification_authorize)
                    .setMessage(R.string.authorize_info)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyNotificationService.GrantPermission(MainActivity.this);//授权
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            L.i(TAG + "checkNotificationListenerPermission", enable);
        }
    }

    
    public void registerBatteryListener() {
        L.i(TAG, "registerBatteryListener");
        // Listens for battery level changes and low battery; ACTION_BATTERY_CHANGED is sticky, so
        // the receiver also gets the current state right after registering.
        IntentFilter batteryChangedReceiverFilter = new IntentFilter();
        batteryChangedReceiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryChangedReceiverFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryStatusReceiver = new BatteryStatusReceiver();
        registerReceiver(batteryStatusReceiver, batteryChangedReceiverFilter);
        // The flag records that batteryStatusReceiver is registered.
        hasRegisteBatteryStatusReceiver = true;
    }
    
	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onStop() {	
	    L.Note(TAG, "onStop isStoped = "+isStoped);
	    // Sets the static isStoped flag before the superclass stop.
	    isStoped = true;
	    L.stopNote();
	    super.onStop();
	}

    @Override
    protected void onDestroy() {
        // Any exception from these unregisters is only logged, so the rest of teardown always
        // runs.
        try {
            DeviceActionReceiver.getInstance().unRegister(this);
            unregisterReceiver(batteryStatusReceiver);
            
        } catch (Exception e) {
            L.x("unRegister Receiver  Exception: " + e.getMessage());
        }
        // Clears isRequestLocation and drops the update dialog reference so showUpdateDeviceDialog
        // builds a new one next time.
        isRequestLocation = false;
        if (dialog != null) {
            dialog = null;
        }
        
        // 取消注册屏幕状态监听类
        ScreenReceiver.unregisterListener(this);
        
        L.Note(TAG, "MIAN onDestroy");
        L.stopNote();
        super.onDestroy();
    }

   	public boolean isRequestLocation;
	@Override
	public void onBackPressed() {
		// Back does not finish this activity; exit sends the user to the home screen and the
		// activity stays in the background.
		exit();
	}

	public void exit() {
		// A MAIN intent with the HOME category opens the launcher, as pressing Home would.
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
	}

    /**
     * Captures the given activity's window, crops off the top bars and a bottom strip, and saves
     * it as PIC_DIR/<mCurTimepicName>.png after clearing the folder.
     */
    public void getandSaveCurrentImage(long mCurTimepicName, Activity activity) { // 用于保存截屏
        L.Note(TAG, "获取屏幕截图");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int titleHeight = AppUtils.dip2px(this, 45); //2行图标
        int statusBar = AppUtils.dip2px(this, 30);   //状态栏
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        //创建Bitmap
        View decorview = activity.getWindow().getDecorView();
        decorview.setDrawingCacheEnabled(true); // 允许当前窗口保存缓存信息
        // Destroying the old cache before building makes sure the bitmap shows the screen as it is
        // now.
        decorview.destroyDrawingCache();
        decorview.buildDrawingCache();
        Bitmap bmp = decorview.getDrawingCache();

        Rect frame = new Rect(); //系统提供的一个矩形
        decorview.getWindowVisibleDisplayFrame(frame);
        
        int statusBarHeight = AppUtils.dip2px(mMainActivity, 28);//获取状态栏高度
        
        int y = titleHeight + statusBarHeight;        
        L.d("bracelet", "titleHeight:" + titleHeight + "  statusBarHeight:" + statusBarHeight + "  y" + y);
        L.d("bracelet", "h:" + h + "  bmp:" + bmp.getHeight());
        // Crop: starts statusBarHeight + titleHeight pixels down and leaves out 50 more pixels at
        // the bottom, e.g. with 84 and 135 px bars on a 1920 px bitmap the crop starts at 219 and
        // is 1920 - 219 - 50 = 1651 px tall.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight + titleHeight, w, bmp.getHeight() - statusBarHeight - titleHeight - 50);
        // The cache is released once the cropped copy exists.
        decorview.destroyDrawingCache();

            try {
                //清空目录
                File path = new File(BraceletUtils.PIC_DIR);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // Every file already in PIC_DIR is deleted, so only the new screenshot is left
                // there.
                if (path.exists()) {
                    File[] files = path.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }

                //创建文件
                String filepath = BraceletUtils.PIC_DIR + "/"+mCurTimepicName+".png";
                File file = new File(filepath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = new FileOutputStream(file);
                if (fos != null) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    L.d("bracelet", "截图成功");                
                }
            } catch (Exception e) {
                // Any failure while creating or writing the file shows a screenshot-failed toast.
                T.show(this, getString(R.string.screenshot_failed));
                e.printStackTrace();
            }
    }
    
    /**重新设置天气*/
    protected void reSendWeather() {
        L.Note(TAG, "重复发送天气");
		// Resends the last stored Weather to the band with the same mapping as handler message 9;
		// without stored weather only a toast is shown.
		if (mWeather != null) {
			String weatherType = mWeather.getWeatherType();
			// For a changing forecast only the part before 转 is used, e.g. 小雨转多云 becomes 小雨, which
			// contains 雨 and gives type 3.
			if (weatherType.contains("转")) { // 转换天气
				weatherType = weatherType.substring(0,
						weatherType.indexOf("转"));
			}
			Log.i(TAG, "weatherType = " + weatherType);
			// Checks run in order rain 3, snow 4, cloud or overcast 2, fog 5, haze 6; the first
			// match wins and anything else stays 1.
			int type = 1; // 通过天气字符串 判断天气类型
			if (weatherType.contains("雨")) {
				type = 3;
			} else if (weatherType.contains("雪")) {
				type = 4;
			} else if (weatherType.contains("云")
					|| weatherType.contains("阴")) {
				type = 2;
			} else if (weatherType.contains("雾")) {
				type = 5;
			} else if (weatherType.contains("霾")) {
				type = 6;
			}
			int tempValue = mWeather.getTempInt();
			// Celsius to Fahrenheit, cut toward zero: 25 gives 77.0 and so 77, while -3 gives 26.6
			// and so 26.
			int huaShiDu = (int) (tempValue * 1.8 + 32.0); // 转换成华氏度
			MessageUtils.sendWeatherMessage(BleService.getVBManager(), type,
					huaShiDu, tempValue, mWeather.getPm25Int(),
					mWeather.getTempMaxInt(), mWeather.getTempMinInt());

			// City sent: the weather's own city if no located name exists, the located name in
			// Chinese locales, otherwise the English name from the weather or the weather's city
			// if that is empty.
			if (TextUtils.isEmpty(mCurCityName)) { // 城市名字为空时，发送天气数据中的城市
				MessageUtils.sendCityMessage(BleService.getVBManager(),
						mWeather.getCurCity());
			} else {
				String language = getResources().getConfiguration().locale.getLanguage();

				if (language.contains("zh")) {
					MessageUtils.sendCityMessage(BleService.getVBManager(),
							mCurCityName);
				} else {
					MessageUtils
							.sendCityMessage(
									BleService.getVBManager(),
									TextUtils.isEmpty(mWeather.getCity_en()) ? mWeather
											.getCurCity() : mWeather
											.getCity_en());
				}
			}
		} else {
			T.show(mMainActivity,
					getString(R.string.no_weather_data));
		}
	}
   
        public void share(long mCurTimepicName,Context mContext) {
        	// A new dialog is made only if none exists or the current one is hidden, so repeated
        	// taps do not stack dialogs or change the picName of a showing one.
        	if (mRecordDialog == null || !mRecordDialog.isShowing()) {
        		mRecordDialog = new ShareDialog(mContext);
        		mRecordDialog.picName = mCurTimepicName;
        		L.i(TAG, "  mRecordDialog.picName  = "+mRecordDialog.picName);
        		mRecordDialog.show();
        	}
        }
        
        /**
         * Shares the current screenshot to WeChat; true sends to a chat session, false to the
         * timeline.
         */
        public void getWechatDialogData(final boolean index) {  
            if (!hasPackageInstalled(this, "com.tencent.mm")) {//判断微信是否安装
                T.show(this, R.string.wechat_toast);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses mRecordDialog.picName, so share must have created the dialog before
                        // this runs.
                        L.d(TAG, "com.tencent.mm " + BraceletUtils.PIC_DIR + "/" + mRecordDialog.picName + ".png");
                        WXImageObject mWxImageObjectFriends = new WXImageObject();
                        mWxImageObjectFriends.setImagePath(BraceletUtils.PIC_DIR + "/" + mRecordDialog.picName + ".png");
                        
                        WXMediaMessage mMessageFriends = new WXMediaMessage();
                        mMessageFriends.mediaObject = mWxImageObjectFriends;
                        
                        Bitmap bmp = BitmapFactory.decodeFile(BraceletUtils.PIC_DIR + "/" + mRecordDialog.picName + ".png");               
                        // A 100 x 150 thumbnail is made from the full image, which is then
                        // recycled; bmpToByteArray recycles the thumbnail after encoding it.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 150, true);
                        bmp.recycle();
                        mMessageFriends.thumbData = bmpToByteArray(thumbBmp, true);
                        
                        L.i(TAG, ""+ thumbBmp);
                        SendMessageToWX.Req mRepFriends = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction id.
                        mRepFriends.transaction = String.valueOf(System.currentTimeMillis());
                        mRepFriends.message = mMessageFriends;                    
                        mRepFriends.scene = index ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        
                        // The WeChat API is created and registered on first use and kept in
                        // mIWXAPI for later shares.
                        if(mIWXAPI == null){
                            mIWXAPI = WXAPIFactory.createWXAPI(MainActivity.this, APP_ID, true);
                            mIWXAPI.registerApp(APP_ID);
                        }

                        mIWXAPI.sendReq(mRepFriends);
                    }
                }).start();
            }
        }
        
        private boolean hasPackageInstalled(Context context, String packageName) {
            L.d("bracelet", "hasPackageInstalled");
            PackageManager manager =  context.getPackageManager();
            // Scans all installed packages and compares names ignoring case; true on the first
            // match, false if none match or the list is null.
            List<PackageInfo> infos = manager.getInstalledPackages(0);
            if ( infos != null) {
                for (int i = 0; i < infos.size(); i++) {
                    if (packageName.equalsIgnoreCase(infos.get(i).packageName))
                        return true;
                }
            }
            return false;
        }
        
        /**
         * Encodes the bitmap as PNG bytes and, if asked, recycles the bitmap afterwards, so the
         * caller must not use it again.
         */
        public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, mByteArrayOutputStream);
            if (needRecycle) {
                bmp.recycle();
            }
            byte[] result = mByteArrayOutputStream.toByteArray();
            try {
                // A failure on close is only printed; the bytes are already copied into result.
                mByteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.Note(TAG, "onActivityResult");
        // A cancelled request returns before super is called. Any other result starts a scan
        // once BleService is running.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_CANCELED) {
                return;
            } else if (BleService.getInstance() != null) {//连接
                BleService.getInstance().scan();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Created on the main thread as a field, so this Handler runs its messages on the main looper;
     * each message number picks one job.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				// Message 13 carries a Weather from the coordinate-based request; its type comes
				// from the mWeatherType table instead of keyword checks.
				case 13:
					L.Note(TAG, "MIAN mHandler WEATHER_TYPE_SCU_INFO_FOREIGN");
					mWeather = (Weather) msg.obj;
					L.i("LocationNetwork", "WEATHER_TYPE_SCU_INFO_FOREIGN : " + "mWeather = " + mWeather);
					if (mWeather != null) {
						String weatherType = mWeather.getWeatherType();
						// A description missing from the table maps to 1; the table's values are
						// stored as strings, hence the parse.
						int type = Integer.parseInt(mWeatherType.get(weatherType)==null?"1":mWeatherType.get(weatherType));
						mWeather.getTempInt();
						int tempValue = mWeather.getTempInt();
						int huaShiDu = (int) (tempValue * 1.8 + 32.0); // 转换成华氏度
						MessageUtils.sendWeatherMessage(BleService.getVBManager(), type,
								huaShiDu, tempValue, mWeather.getPm25Int(),
								mWeather.getTempMaxInt(), mWeather.getTempMinInt());
						if (TextUtils.isEmpty(mCurCityName)) { //城市名字为空时，发送天气数据中的城市
							MessageUtils.sendCityMessage(BleService.getVBManager(), mWeather.getCurCity());
						} else {
							String language = getResources().getConfiguration().locale.getLanguage();

							if (language.contains("zh")) {
								MessageUtils.sendCityMessage(BleService.getVBManager(), mCurCityName);
							} else {
								// Outside Chinese locales the weather's own city name is sent
								// here.
								MessageUtils.sendCityMessage(BleService.getVBManager(), mWeather.getCurCity());
							}
						}
						weatherMessageRefashTime = System.currentTimeMillis();
					} else {
						T.show(mMainActivity, getString(R.string.no_weather_data));
					}
					break;
                // Message 9 carries a Weather from the city-code request; the type is found by
                // keywords after cutting at 转, as in reSendWeather.
                case 9:
                	L.Note(TAG, "MIAN mHandler WEATHER_TYPE_SCU_INFO");
					mWeather = (Weather) msg.obj;
					L.i("LocationNetwork",
							"WEATHER_TYPE_SCU_INFO : " + "mWeather = "
									+ mWeather);
					if (mWeather != null) {
						String weatherType = mWeather.getWeatherType();
						if (weatherType.contains("转")) { // 转换天气
							weatherType = weatherType.substring(0,
									weatherType.indexOf("转"));
						}
						Log.i(TAG, "weatherType = " + weatherType);
						int type = 1; // 通过天气字符串 判断天气类型
						if (weatherType.contains("雨")) {
							type = 3;
						} else if (weatherType.contains("雪")) {
							type = 4;
						} else if (weatherType.contains("云")
								|| weatherType.contains("阴")) {
							type = 2;
						} else if (weatherType.contains("雾")) {
							type = 5;
						} else if (weatherType.contains("霾")) {
							type = 6;
						}
						mWeather.getTempInt();
						int tempValue = mWeather.getTempInt();
						int huaShiDu = (int) (tempValue * 1.8 + 32.0); // 转换成华氏度
						MessageUtils.sendWeatherMessage(
								BleService.getVBManager(), type, huaShiDu,
								tempValue, mWeather.getPm25Int(),
								mWeather.getTempMaxInt(),
								mWeather.getTempMinInt());

						if (TextUtils.isEmpty(mCurCityName)) { // 城市名字为空时，发送天气数据中的城市
							MessageUtils.sendCityMessage(
									BleService.getVBManager(),
									mWeather.getCurCity());
						} else {
							String language = getResources()
									.getConfiguration().locale.getLanguage();

							if (language.contains("zh")) {
								// If the weather city already contains the located name, the
								// weather city alone is sent; otherwise both are joined, e.g. 北京
								// and 海淀 give 北京 海淀.
								if (mWeather.getCurCity().contains(mCurCityName)) {
									MessageUtils.sendCityMessage(
											BleService.getVBManager(),
											mWeather.getCurCity());
								} else {
									MessageUtils.sendCityMessage(
											BleService.getVBManager(),mCurCityName+" "+mWeather.getCurCity());
								}
							} else {
								// Outside Chinese locales the English city name is used, or the
								// located name when the weather has none.
								String city_en = TextUtils.isEmpty(mWeather.getCity_en()) ? mCurCityName : mWeather.getCity_en();
								MessageUtils.sendCityMessage(
										BleService.getVBManager(),
										city_en);
							}
						}
						weatherMessageRefashTime = System.currentTimeMillis();
					} else {
						T.show(mMainActivity,
								getString(R.string.no_weather_data));
					}
				break;
			// Message 8 only shows a no-weather-data toast.
			case 8:
				L.Note(TAG, "MIAN mHandler WEATHER_TYPE_ERR_INFO");
				T.show(mMainActivity,
						getString(R.string.no_weather_data));
				break;
            case 10:
                L.Note(TAG, "MIAN mHandler EXIT_APP");
                isExit = false;
                break;
            // Message 12 creates the location helper if needed, starts a location, and resets the
            // static location count and success flag.
            case 12:
                if(mMainActivity != null){
                	if (mLocationNetwork == null) {
						initLocationNetwork();
					}
                	mLocationNetwork.startLocation();
                	LocationNetwork.locationCount = 0;
					LocationNetwork.locationSuccess = false;
                }
                break;
            default:
                break;
            }
        }
    };
    
    private TextObject getTextObj() {
        L.i(TAG, "getTextObj");
        TextObject textObject = new TextObject();
        // This fixed text goes with the screenshot in Weibo shares.
        textObject.text = "成果分享";
        return textObject;
    }

    /**
     * 创建多媒体（图片）消息对象。
     *
     * @return 多媒体（图片）消息对象。
     */
    private  ImageObject getImageObj() {
        L.i(TAG, "getImageObj");
        ImageObject imageObject = new ImageObject();
        // Loads the current screenshot by picName, so a ShareDialog must already exist.
        Bitmap bitmap = BitmapFactory.decodeFile(BraceletUtils.PIC_DIR + "/" + mRecordDialog.picName + ".png");
        imageObject.setImageObject(bitmap);
        return imageObject;
    }


    /** 微博 OpenAPI 回调接口 */

    @Override
    public void onResponse(BaseResponse baseResp) {
        L.i(TAG, String.valueOf(baseResp.errCode) + ", "+baseResp.errMsg);
        switch (baseResp.errCode) {
        case 0:
            T.show(getApplicationContext(), "ErrorCode.ERR_OK");
            break;
        case 1:
            T.show(getApplicationContext(), "ErrorCode.ERR_CANCEL");
            break;
        case 2:
            T.show(getApplicationContext(), "ErrorCode.ERR_FAIL");
            break;
        }
    }

    /**
     * The city-code weather request runs on a new thread and gets mHandler, whose messages 9 and 8
     * handle weather results and errors.
     */
    private void getWeatherDataForCode(String cityCode) {
    	L.d("LocationNetwork", "getWeather_DataForCode:" + cityCode);
    	RequestWeatherForCodeHandler mWHandler = RequestWeatherForCodeHandler.getInstance(cityCode,mHandler);
        new Thread(mWHandler).start();
    }
    
    /**
     * Uses the coordinates saved by the last location fix; longitude is passed before latitude.
     */
    private void getForeignWeatherData(){
    	L.d("LocationNetwork", "getForeignWeatherData 没有得到中国有效城市数据，获取国外天气数据");
    	RequestForeignWeatherHandler foreignWeather =  new RequestForeignWeatherHandler(mLng,mLat,mHandler);
        new Thread(foreignWeather).start();
    }
    
    /**
     * Sends the text and current screenshot to Weibo, passing a stored access token or an empty
     * string if none is saved.
     */
    public void iShare(){
    	 L.i(TAG, "iShare");
         WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
         weiboMessage.textObject = getTextObj();
         weiboMessage.imageObject = getImageObj();


         SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
         request.transaction = String.valueOf(System.currentTimeMillis());
         request.multiMessage = weiboMessage;

         AuthInfo authInfo = new AuthInfo(getApplicationContext(), APP_KEY, "http://app.example/share.html", null);

         Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(VBApp.appContext);
         L.i(TAG, "accessToken = " + (accessToken != null ? "loaded" : "null"));

         String token = "";
         if (accessToken != null) {
             token = accessToken.getToken();
             L.i(TAG, "token loaded = " + !TextUtils.isEmpty(token));
         }
         
         L.i(TAG, "sendRequest");
         mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

             @Override
             public void onWeiboException(WeiboException e) {
                 L.i(TAG, "onWeiboException " + e.getMessage());
             }

             @Override
             public void onComplete(Bundle bundle) {
                 L.i(TAG, "onComplete");
                 // A successful authorization saves the new token so later shares can reuse it.
                 Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                 AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                 // Duration 0 is Toast.LENGTH_SHORT.
                 Toast.makeText(getApplicationContext(), 
                         "onAuthorizeComplete token = " + newToken.getToken(), 0).show();
             }

             @Override
             public void onCancel() {
                 L.i(TAG, "onCancel");
             }
         });
    }
    
    /**
     * Offers the current screenshot to any app through a system chooser; the later setType
     * replaces the first, so the intent goes out as image/jpg.
     */
    public void moreShare() {
        File file = new File( BraceletUtils.PIC_DIR + "/" + mRecordDialog.picName + ".png");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain"); 
        Uri u = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, u);
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, "成果分享"); 
        // NEW_TASK lets the chooser start even when this method is called with something other
        // than an activity in front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "更多分享"));
    }

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Holds the band update dialog so a second call does not show another while one is visible.
     */
    private AlertDialog dialog;

    private Weather mWeather;
    /**
     * Located city name without a trailing 市; empty or null means the band gets the weather's own
     * city instead.
     */
    private String mCurCityName;

 // 弹出Dialog
    public void showUpdateDeviceDialog(final Context mContext) {
        L.Note(TAG, "- showUpdateDeviceDialog");
        
        // 如果Dialog已经显示，则不再弹出
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        
        if (TextUtils.isEmpty(BraceletUtils.lenovoid)) {
            BraceletUtils.lenovoid = UserFiled.sp_default_user;
        }
        SharedPreferences sharedPreferences = VBApp.appContext
                .getSharedPreferences(UserFiled.sp_users, Context.MODE_PRIVATE);

        boolean hasNewRelease = sharedPreferences.getBoolean(UserFiled.hasNewRelease, false);
        L.Note(TAG, "showUpdateDeviceDialog hasNewRelease = " + hasNewRelease);
        
        // 没有新版本时，直接返回，不需要弹出Dialog
        if (!hasNewRelease) {
            return;
        }
        
        if (BleSwUpdate.mUpdating == true) {
            return;
        }
        
        // The once-per-day limit applies only when the dialog is not triggered by the test flag or
        // by FirewareChecker.
        if (!Test2.TestUpgradeManual && !FirewareChecker.fromFirewareChecker) { // 非测试手动升级、非固件检测触发时，每天只提示一次
        	
			String lastShowUpdateDialogDayTag =  UserData.get(
					UserFiled.lastShowUpdateDialogDayTag, "0");
	    	
			// 今天已经提示过，不再提示了
			AppUtils.needShowUpdateDeviceDialog = true;
			L.i(TAG, "needShowUpdateDeviceDialog = " + AppUtils.needShowUpdateDeviceDialog);

	    	// The stored day tag is compared with today's; a match means the dialog was already
	    	// shown today, so it is not shown again.
	    	if (TimeTools.getDayTag(System.currentTimeMillis()).equalsIgnoreCase(lastShowUpdateDialogDayTag)) {
	    		L.i(TAG, "今天已经提示过");
	    		return;
	    	}
        }
        
        if (mMainActivity == null) {
            return;
        }
        
        // Returns unless the status is connected (2003) or the connection state is 3.
        if (DeviceStatus.devicestatus != 2003 && XwConnection.getConnectionState() != 3) {
        	L.w(TAG, DeviceStatus.getStatusString() + ", XwConnection.getConnectionState() = " + XwConnection.getConnectionState());
        	return;
        }

        // AppUtils.isNextVersion decides for this user whether the prompt should run; the dialog's
        // checkbox feeds that through noteUpdateNextVersion.
        if (!AppUtils.isNextVersion(mContext, BraceletUtils.lenovoid)) {
            L.Note(TAG, " !isNextVersion");
            return;
        }

        DeviceInfo deviceInfo = BleService.getVBManager().getDeviceInfo();
        if (deviceInfo == null) {
            L.w(TAG, "deviceInfo == null ");
            return;
        }
        
        L.Note(TAG, "deviceInfo = " + deviceInfo);
        
        // 检测版本是否需要更新
        boolean btNeedUpdate = AppUtils.checkIfNeedUpdateDeviceSw(mContext, NetRequest.VersionType.BT_VERISON, deviceInfo.getBtVersion());
        boolean fwNeedUpdate = AppUtils.checkIfNeedUpdateDeviceSw(mContext, NetRequest.VersionType.DEVICE_VERSION, deviceInfo.getSoftVersion());
        
        L.Note(TAG, "btNeedUpdate = " + btNeedUpdate + "," + "fwNeedUpdate = " + fwNeedUpdate);
        AppUtils.btNeedUpdate = btNeedUpdate;
        AppUtils.fwNeedUpdate = fwNeedUpdate;
        
        // The test flag forces both updates, then TestOnlyUpgradeFw or TestOnlyUpgradeBt can turn
        // one of them off again.
        if(Test2.TestUpgradeManual){//测试升级
        	 AppUtils.btNeedUpdate = btNeedUpdate = true;
             AppUtils.fwNeedUpdate = fwNeedUpdate = true;
        	L.i(TAG, "TestOnlyUpgradeFw = " + BleSwUpdate.TestOnlyUpgradeFw);
             if (BleSwUpdate.TestOnlyUpgradeFw) { // 测试，只升级固件
            	 AppUtils.btNeedUpdate = btNeedUpdate = false;
             }
             
         	L.i(TAG, "TestOnlyUpgradeBt = " + BleSwUpdate.TestOnlyUpgradeBt);
             if (BleSwUpdate.TestOnlyUpgradeBt) { // 测试，只升级BT
            	 AppUtils.fwNeedUpdate = fwNeedUpdate = false;
             }
        }
        
        // Bluetooth must be updated before firmware, so when BT needs an update the firmware flag
        // is cleared for this round.
        if (btNeedUpdate){
        	//先升级蓝牙 再升级fw,所以不能都升
        	fwNeedUpdate = false;
        	AppUtils.fwNeedUpdate = fwNeedUpdate;
        }
        
        L.Note(TAG, "AppUtils.btNeedUpdate = " + AppUtils.btNeedUpdate + "," + "AppUtils.fwNeedUpdate = " + AppUtils.fwNeedUpdate);
        
        // Nothing to update means no dialog.
        if (!(btNeedUpdate || fwNeedUpdate)) { // 蓝牙和FW都不需要升级时不弹窗
            return;
        }
        
        View view = View.inflate(mContext,
                R.layout.band_version_update_dialog, null);
        
        final CheckBox noLongerRemindCheck = (CheckBox) view.findViewById(R.id.remind);
        noLongerRemindCheck.setChecked(false);
        
        TextView version_id_content = (TextView) view.findViewById(R.id.version_id_content);
        
        TextView version_size_content = (TextView) view.findViewById(R.id.version_size_content);
        TextView update_reason_content = (TextView) view.findViewById(R.id.update_reason_content);
        
        // Stored target versions are used when present; otherwise the band's current versions,
        // upper-cased, fill in.
        String fwVersion = sharedPreferences.getString(UserFiled.updateFwVersion, "");
        if (TextUtils.isEmpty(fwVersion)){
        	fwVersion = deviceInfo.getSoftVersion().toUpperCase();
        }
        
        String btVersion = sharedPreferences.getString(UserFiled.updateBtVersion, "");
        if (TextUtils.isEmpty(btVersion)) {
        	btVersion = deviceInfo.getBtVersion().toUpperCase();
        }
        
        // The label joins firmware, a B, and the BT version without its first character, e.g. V20
        // and V15 give V20BV15 minus the V, i.e. V20B15.
        version_id_content.setText(fwVersion + "B" + btVersion.substring(1, btVersion.length()));
        
        if(btNeedUpdate && fwNeedUpdate){
            String btNoteStr = sharedPreferences.getString(UserFiled.updateBtNote,"");
            String fwNoteStr = sharedPreferences.getString(UserFiled.updateFwNote,"");
            L.i(TAG," 二者都需要升级 :");
			if (!TextUtils.isEmpty(fwNoteStr)&&!TextUtils.isEmpty(btNoteStr)) {
				Gson gson = new Gson();
				FwVersionReleaseNote fwNote = gson.fromJson(fwNoteStr, FwVersionReleaseNote.class);
				FwVersionReleaseNote btNote = gson.fromJson(btNoteStr,FwVersionReleaseNote.class);			
	           	version_size_content.setText((fwNote.getSizeInt()+btNote.getSizeInt())+"KB");
	        	L.i(TAG,"fwNote.getSizeInt() = "+fwNote.getSizeInt());
	        	L.i(TAG,"btNote.getSizeInt() = "+btNote.getSizeInt());

	            update_reason_content.setText(FwVersionReleaseNote.getUpdateInfoOverly(fwNote,btNote));
			}
       }else if (fwNeedUpdate) { // 固件版本需要更新
            String fwNoteStr = sharedPreferences.getString(UserFiled.updateFwNote,"");
            if (!TextUtils.isEmpty(fwNoteStr)) {
                Gson gson = new Gson();
                FwVersionReleaseNote releaseNote = gson.fromJson(fwNoteStr, FwVersionReleaseNote.class);
                version_size_content.setText(releaseNote.getSize());
                update_reason_content.setText(releaseNote.getUpdateInfo());
                L.i(TAG,"fwNeedUpdate: ");
            }
        } else if (btNeedUpdate) { // BT 需要更新
            String btNoteStr = sharedPreferences.getString(UserFiled.updateBtNote, "");
            if (!TextUtils.isEmpty(btNoteStr)) {
                Gson gson = new Gson();
                FwVersionReleaseNote releaseNote = gson.fromJson(btNoteStr, FwVersionReleaseNote.class);
                version_size_content.setText(releaseNote.getSize());
                update_reason_content.setText(releaseNote.getUpdateInfo());
                L.i(TAG,"btNeedUpdate");
            }
        }
        
        // The dialog is built again on each show, so it displays the view, checkbox and texts
        // bound above. onDestroy clears the field.
            dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.band_version_update)
                .setCancelable(true)
                .setNegativeButton(R.string.then_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                L.Note(TAG, "取消,下次再升级");
                                dialog.dismiss();
                                if(noLongerRemindCheck.isChecked()) {
                                    AppUtils.noteUpdateNextVersion(mContext,
                                            BraceletUtils.lenovoid);
                                }
                            }
                        })
                .setPositiveButton(R.string.update_now,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                L.i(TAG, "AppUtils.btNeedUpdate = " + AppUtils.btNeedUpdate + "," + "AppUtils.fwNeedUpdate = " + AppUtils.fwNeedUpdate);
                                Intent intent = new Intent(mContext, BleSwUpdate.class);
                                mContext.startActivity(intent);
                            }
                        }).setCancelable(false).setView(view).create();
        dialog.show();
        // The test and checker flags are cleared after showing, so the next call is limited to
        // once a day again.
        Test2.TestUpgradeManual = false;
		FirewareChecker.fromFirewareChecker = false;
      
        // 保存今天日期
    	UserData.put(UserFiled.lastShowUpdateDialogDayTag, TimeTools.getDayTag(System.currentTimeMillis())+"");
    }

    /**
     * Maps each weather description from the resource arrays to a band weather code string;
     * message 13 reads it and falls back to 1 when a description is missing.
     */
    private HashMap<String,String> mWeatherType = new HashMap<String,String>();

	/**
	 * Codes are sunny 1, cloudy 2, rain 3, snow 4, overcast 2, fog 5; if a description appears in
	 * two arrays, the later array's code wins because put replaces.
	 */
	private void initWeatherType(){
        Resources res = getResources();

        for(String str : res.getStringArray(R.array.weather_type_sunny)){
            mWeatherType.put(str,"1");
        }

        for(String str : res.getStringArray(R.array.weather_type_cloudy)){
            mWeatherType.put(str,"2");
        }

        for(String str : res.getStringArray(R.array.weather_type_rain)){
            mWeatherType.put(str,"3");
        }

        for(String str : res.getStringArray(R.array.weather_type_snow)){
            mWeatherType.put(str,"4");
        }

        for(String str : res.getStringArray(R.array.weather_type_overcast)){
            mWeatherType.put(str,"2");
        }

        for(String str : res.getStringArray(R.array.weather_type_fog)){
            mWeatherType.put(str,"5");
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bt:
			L.Note(TAG, "onClick left_bt menu");
			// The menu button toggles the drawer open or closed.
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;
		case R.id.right_bt:
			L.Note(TAG, "onClick right_bt share");
			// Old images are deleted first, then the same timestamp is handed to the screenshot
			// and to share, so the share methods find PIC_DIR/<timestamp>.png.
			deleteShareImage();
			long currentTime = System.currentTimeMillis();
			// Index 0 captures the step page; any other index captures the sleep page.
			if (mHomeFragment.index == 0) {
				mHomeFragment.mStepFragment.screenshots(currentTime);
				share(currentTime, mMainActivity);
			} else {
				mHomeFragment.mSleepFragment.screenshots(currentTime);
				share(currentTime, mMainActivity);
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Deletes the files directly inside PIC_DIR and does nothing if the folder does not exist.
	 */
	public void deleteShareImage() {
		File delfile = new File(BraceletUtils.PIC_DIR);
		if (delfile.exists()) {
			File[] listFiles = delfile.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				listFiles[i].delete();
			}
		}
	}
}
