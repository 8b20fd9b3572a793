package com.lenovo.lenovoabout;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.api.AboutManager;
import com.lenovo.lenovoabout.ui.BaseActivity;
import com.lenovo.lenovoabout.ui.ListItemView;
import com.lenovo.lenovoabout.ui.screen.AboutScreen;
import com.lenovo.lenovoabout.ui.screen.NormalAboutScreen;
import com.lenovo.lenovoabout.ui.screen.TabletAboutScreen;
import com.lenovo.lenovoabout.update.BackgroundDataPromptHelper;
import com.lenovo.lenovoabout.update.CmccPromptHelper;
import com.lenovo.lenovoabout.update.LocalAppInfo;
import com.lenovo.lenovoabout.update.base.HandlerTimer;
import com.lenovo.lenovoabout.update.base.IntentHelper;
import com.lenovo.lenovoabout.update.base.NetworkHelper;
import com.lenovo.lenovoabout.update.base.PackageHelper;
import com.lenovo.lenovoabout.update.base.ToastHelper;
import com.lenovo.lenovoabout.utils.AboutItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LenovoAboutActivity extends BaseActivity {

	LocalAppInfo mLocalAppInfo;
	NetworkHelper mNetworkHelper;
	CheckUpdateUIHelper mCheckUpdateUIHelper;
	CmccPromptHelper mCmccPromptHelper;
	IntentHelper mIntentHelper;
	AboutConfig mAboutConfig;
	ToastHelper mToastHelper;
	ClipboardHelper mClipboardHelper;
	PackageHelper mPackageHelper;
	AboutScreen mAboutScreen;
	FeedbackUIHelper mFeedbackUIHelper;
	ContactsUIHelper mContactsUIHelper;
	BackgroundDataPromptHelper mBackPromptHelper;

	TextView tvCopyrightCN;
	TextView tvCopyrightEN;
	ImageView ivAppIcon;
	TextView tvAppName;
	TextView tvAppVersion;
	ListItemView tivSina;
	ListItemView tivEmail;
	ListItemView tivQQGroup;
	ListItemView tivWebsite;
	ListItemView tivWeixin;
	ListItemView tivBBS;
	ListItemView tivContact;
	ListItemView tivCheckUpdate;
	ListItemView tivFeedback;
	ListItemView tivNewVersionIntroduction;
	ListItemView tivNewFirmwareVersionCheck;
	ListItemView tivInstructions;
	ListItemView tivCommunity;
	PendingIntent mVersionIntroduction;
	AboutItemCallback mFirewareCallback;
	PendingIntent mInstructions;
	PendingIntent mCommunity;
	ViewFlipper vfList;
	View llCenter;
	TextView tvTitle;
	ViewGroup llListTop;
	View vCenterLine;
	View vTopLine;
	/**
	 * Its runnable only forwards to refreshUpdateViews; it is started in onResume and stopped in
	 * onPause, so refreshes run only while the screen is in front.
	 */
	HandlerTimer mRefreshTimer = new HandlerTimer(new Runnable() {
		@Override
		public void run() {
			refreshUpdateViews();
		}
	}, 3000);
	/**
	 * Set by checkListTop: true when no child of llListTop is VISIBLE; showCenterView reads it to
	 * keep the center line hidden in that case.
	 */
	private boolean isAllListInvisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//创建HELPER
		mLocalAppInfo = new LocalAppInfo(this);
		mNetworkHelper = new NetworkHelper(this);
		mCmccPromptHelper = new CmccPromptHelper(this);
		mIntentHelper = new IntentHelper(this);
		mAboutConfig = new AboutConfig(this);
		mToastHelper = new ToastHelper(this);
		mPackageHelper = new PackageHelper(this);
		mClipboardHelper = new ClipboardHelper(this);


		mBackPromptHelper = new BackgroundDataPromptHelper(this);

		super.configTheme();

		//1,设置布局
		setContentView(R.layout.ab_about);

		//2,初始化extras()
		initExtras();

		//3,查找所有控件
		findViews();

		//4,注册点击监听器
		setListeners();

		//5,设置view
		setViews();

		//6,设置标题
		setTitle(R.string.lenovo_about);

        /**
		 * 配置ActionBar
		 */
        super.configActionBar();
		
		// The boolean resource picks the screen layout, so the value can differ per resource
		// configuration.
		boolean land = getResources().getBoolean(R.bool.ab_tablet_land);
		if (land) {
			//Tablet
			mAboutScreen = new TabletAboutScreen(this);
		} else {
			//Phone
			mAboutScreen = new NormalAboutScreen(this);
		}
		mFeedbackUIHelper = new FeedbackUIHelper(this);
		mContactsUIHelper = new ContactsUIHelper(this);
		// With any add-on app installed, the two-app update helper is used; otherwise a single
		// helper drives tivCheckUpdate for this package only.
		if (isSubAppInstalled()) {
			mCheckUpdateUIHelper = new TwoAppCheckUpdateUIHelper(this);
		} else {
			mCheckUpdateUIHelper = new SingleCheckUpdateUIHelper(this, tivCheckUpdate, getPackageName(), true);
		}
		mAboutCheckerHiddenInvoker = new AboutCheckerHiddenInvoker(this);
		mAboutCheckerHiddenInvoker.onCreate();
		mFeedbackUIHelper.onCreate();
		mContactsUIHelper.onCreate();
		mCheckUpdateUIHelper.onCreate();
		mAboutScreen.onCreate();


		// Runs after setViews has hidden rows, so it sees the final visibility of the top list.
		checkListTop();
		AboutManager.aboutActivity = this;
	}

	/**
	 * Returns true on the first listed add-on package that is installed and false for an empty
	 * list.
	 */
	boolean isSubAppInstalled() {
		List<String> addOnAppList = mAboutConfig.getSubApps();
		
		for (String sub : addOnAppList) {
			if (mPackageHelper.isPackageInstalled(sub)) {
				return true;
			}
		}
		
		return false;
	}


	public static final String SAVE_STATE_VIEW_FLIPPER_INDEX = "view_flipper_index";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SAVE_STATE_VIEW_FLIPPER_INDEX, mListIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Defaults to 0, the top list, when no index was saved, then asks the current AboutScreen
		// to show that list.
		mListIndex = savedInstanceState.getInt(SAVE_STATE_VIEW_FLIPPER_INDEX, 0);
		displayList(mListIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRefreshTimer.start();
		mCheckUpdateUIHelper.onResume();
		// The callback comes from a static field, so it is checked again here instead of relying
		// on mFirewareCallback.
		if (AboutManager.firewareCallback != null) {
			AboutManager.firewareCallback.onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRefreshTimer.stop();
	}


	private void setViews() {
		//Top List
		if (mAboutConfig.getAppIcon() > 0) {
			ivAppIcon.setImageResource(mAboutConfig.getAppIcon());
		} else {
			ivAppIcon.setImageDrawable(mLocalAppInfo.loadIcon());
		}
		tvAppName.setText(mLocalAppInfo.app_name);
		ivAppIcon.setContentDescription(mLocalAppInfo.app_name);
		tvAppVersion.setText("V" + mLocalAppInfo.version_name);

		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (year < 2014) {
			year = 2014;
		}
		tvCopyrightEN.setText(getString(R.string.lenovo_about_AboutInfoCopyRight_En).replaceFirst("\\d{4}", Integer.toString(year)));

		tivNewVersionIntroduction.setVisibility(mVersionIntroduction != null ? View.VISIBLE : View.GONE);
		// The firmware row can only show when this app's version code is above 48 and a callback
		// was supplied; getVersionCode returns 0 on lookup failure, which hides it.
		if (getVersionCode() > 48) {
			tivNewFirmwareVersionCheck.setVisibility(mFirewareCallback != null ? View.VISIBLE : View.GONE);
		} else {
			tivNewFirmwareVersionCheck.setVisibility(View.GONE);
		}
		tivInstructions.setVisibility(mInstructions != null ? View.VISIBLE : View.GONE);
		tivCommunity.setVisibility(mCommunity != null ? View.VISIBLE : View.GONE);


		if (mAboutConfig.isRow()) {
			tvCopyrightCN.setVisibility(View.GONE);
			tivSina.setVisibility(View.GONE);
			tivQQGroup.setVisibility(View.GONE);
			tivWeixin.setVisibility(View.GONE);
		}
		
		if (!mAboutConfig.isShowCheckUpdate()) {
			tivCheckUpdate.setVisibility(View.GONE);
		}
		
		if (!mAboutConfig.isShowFeedback()) {
			tivFeedback.setVisibility(View.GONE);
		}

		// The background-data prompt is shown only when background data is off and neither the row
		// nor the CMCC flag is set.
		if (mAboutConfig.isBackgroundDataEnabled() || mAboutConfig.isRow() || mAboutConfig.isCmcc()) {
		} else {
            mBackPromptHelper.prompt();
		}
			

	}

	/**
	 * An empty llListTop leaves the flag true, so the flipper and center line are hidden too.
	 */
	void checkListTop() {
		isAllListInvisible = true;
		int childCount = llListTop.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = llListTop.getChildAt(i);
			switch (childView.getVisibility()) {
				case View.VISIBLE:
					isAllListInvisible = false;
					break;
				case View.GONE:
				case View.INVISIBLE:
					break;
				default:
					break;
			}
		}
		if (isAllListInvisible) {
			vCenterLine.setVisibility(View.GONE);
			vfList.setVisibility(View.GONE);
		}
	}

	void refreshUpdateViews() {
		mCheckUpdateUIHelper.refreshUpdateViews();
	}

	private void findViews() {
		tvCopyrightCN = (TextView) findViewById(R.id.tvCopyrightCN); 
		tvCopyrightEN = (TextView) findViewById(R.id.tvCopyrightEN);
		ivAppIcon = (ImageView) findViewById(R.id.ivAppIcon);
		tvAppName = (TextView) findViewById(R.id.tvAppName); 
		tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);

		tivSina = (ListItemView) findViewById(R.id.tivSina);
		tivEmail = (ListItemView) findViewById(R.id.tivEmail);
		tivQQGroup = (ListItemView) findViewById(R.id.tivQQGroup);
		tivWebsite = (ListItemView) findViewById(R.id.tivWebsite);
		tivWeixin = (ListItemView) findViewById(R.id.tivWeixin);
		tivBBS = (ListItemView) findViewById(R.id.tivBBS);
		tivContact = (ListItemView) findViewById(R.id.tivContact);
        tivCheckUpdate = (ListItemView) findViewById(R.id.tivCheckUpdate);
		tivFeedback = (ListItemView) findViewById(R.id.tivFeedback);
        tivNewVersionIntroduction = (ListItemView) findViewById(R.id.tivNewVersionIntroduction);
		tivNewFirmwareVersionCheck = (ListItemView) findViewById(R.id.tivNewFirmwareVersionCheck);
		// The callback keeps this row so it can update it later.
		if (mFirewareCallback != null) {
			mFirewareCallback.tivView = tivNewFirmwareVersionCheck;
		}
		tivInstructions = (ListItemView) findViewById(R.id.tivInstructions);
		tivCommunity = (ListItemView) findViewById(R.id.tivCommunity);

		vfList = (ViewFlipper) findViewById(R.id.vfList);
		tvTitle = (TextView) findViewById(R.id.title);
		llCenter = findViewById(R.id.llCenter);
		llListTop = (ViewGroup) findViewById(R.id.llListTop);
		vCenterLine = findViewById(R.id.vCenterLine);
		vTopLine = findViewById(R.id.vTopLine);
	}

	@Override
	public void setTitle(int titleId) {
		tvTitle.setText(titleId);
		super.setTitle(titleId);
	}

	int mListIndex = 0;

	/**
	 * Keeps mListIndex in step with the flipper so onSaveInstanceState stores the list on screen.
	 */
	public void setListIndex(int listIndex) {
		mListIndex = listIndex;
		vfList.setDisplayedChild(mListIndex);
	}

	public ViewFlipper getList() {
		return vfList;
	}

	public int getListIndex() {
		return mListIndex;
	}

	/**
	 * Child positions in vfList: 0 top list, 1 contacts, 2 update list.
	 */
	public static final int LIST_INDEX_TOP = 0;
	public static final int LIST_INDEX_CONTACT = 1;
	public static final int LIST_INDEX_CHECK_UPDATE = 2;

	public View getCenterView() {
		return llCenter;
	}

	public void showCenterView() {
		llCenter.setVisibility(View.VISIBLE);
		// The center line is shown only when the top list still has a visible row.
		if (isAllListInvisible) {
			vCenterLine.setVisibility(View.GONE);
		} else {
			vCenterLine.setVisibility(View.VISIBLE);
		}
	}

	public void hideCenterView() {
		llCenter.setVisibility(View.GONE);
		vCenterLine.setVisibility(View.GONE);
	}

	void displayList(int i) {
		mAboutScreen.displayList(i);
	}

	public AboutScreen getAboutScreen(){
		return mAboutScreen;
	}

	@Override
	public void onBackPressed() {
		// The AboutScreen handles Back first; only when it returns false does the activity finish
		// as usual.
		boolean ret = mAboutScreen.onBackPressed();
		if (!ret) {
			super.onBackPressed();
		}
	}

	AboutCheckerHiddenInvoker mAboutCheckerHiddenInvoker;

	void setListeners() {
		tivSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty Weibo URL makes the tap do nothing, while the long press still copies
				// whatever value is configured.
				if (TextUtils.isEmpty(mAboutConfig.getWeiboUrl())) {
					return;
				}
				// Each open action goes through the CMCC prompt with a key, and the runnable runs
				// the actual intent; the BBS row reuses the website key.
				mCmccPromptHelper.prompt("cmcc_prompt_weibo", new Runnable() {
					@Override
					public void run() {
						mIntentHelper.openUrl(mAboutConfig.getWeiboUrl());
					}
				});
			}
		});
		tivSina.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getWeiboUrl());
				// Returning true consumes the long press so no click follows the copy.
				return true;
			}
		});
		tivSina.setLongClickable(true);

		tivEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCmccPromptHelper.prompt("cmcc_prompt_eamil", new Runnable() {
					@Override
					public void run() {
						mIntentHelper.sendEmail(mAboutConfig.getEmail());
					}
				});
			}
		}); 
		tivEmail.setLongClickable(true);
		tivEmail.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getEmail());
				return true;
			}
		});

		tivWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCmccPromptHelper.prompt("cmcc_prompt_website", new Runnable() {
					@Override
					public void run() {
						mIntentHelper.openUrl(mAboutConfig.getWebSite());
					}
				});
			}
		}); 

		// The QQ group and WeChat rows have no tap action; long press only copies their values.
		tivQQGroup.setLongClickable(true);
		tivQQGroup.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getQQGroup());
				return true;
			}
		});
		tivWeixin.setLongClickable(true);
		tivWeixin.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mClipboardHelper.setText(mAboutConfig.getWeixin());
				return true;
			}
		});

		tivBBS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCmccPromptHelper.prompt("cmcc_prompt_website", new Runnable() {
					@Override
					public void run() {
						mIntentHelper.openUrl(mAboutConfig.getBBS());
					}
				});
			}
		});
		tivNewVersionIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// setViews hides this row when the PendingIntent is null, so taps only reach a
					// row whose intent was passed in; a cancelled intent is only logged.
					mVersionIntroduction.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});

		if (mFirewareCallback != null) {
			tivNewFirmwareVersionCheck.setOnClickListener(mFirewareCallback.vOnClickListener);
		}
		tivInstructions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.i("testAbout", "测试使用说明");
				try {
					mInstructions.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
		tivCommunity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Log.i("testAbout", "测试社区");
				try {
					mCommunity.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Only the first AboutItem in the list is used; its fields overwrite the stored
			// AboutConfig values through the editor and are saved by commit.
			ArrayList<AboutItem> aboutItems = intent.getParcelableArrayListExtra("key_about_list");
			if (aboutItems != null && !aboutItems.isEmpty()) {
				AboutItem aboutItem = aboutItems.get(0);
				mAboutConfig
						.edit()
								.appIcon(aboutItem.getIcon())
								.email(aboutItem.getEmail())
								.QQGroup(aboutItem.getQQGroup())
								.weibo(aboutItem.getWeibo())
								.weiboUrl(aboutItem.getWeiboURL())
								.weixin(aboutItem.getWeixin())
								.BBS(aboutItem.getBBS())
								.channel(aboutItem.getProjectName())
								.cmcc(aboutItem.getCmcc())
								.row(aboutItem.getRowVersion())
								.autoCheckUpdateOnAboutActivityCreate(aboutItem.getAutoUpdate())
								.commit();
			}

			// The three PendingIntent extras may be absent, and a null one hides its row in
			// setViews.
			mVersionIntroduction = (PendingIntent) intent.getParcelableExtra("version_introduction");
			if (AboutManager.firewareCallback != null) {
				mFirewareCallback = AboutManager.firewareCallback;
			}
			mInstructions = (PendingIntent) intent.getParcelableExtra("instructions");
			mCommunity = (PendingIntent) intent.getParcelableExtra("community");
			Log.i("AboutManager", ", mFirewareCallback = " + mFirewareCallback + ", mInstructions = " + mInstructions + ", mCommunity = " + mCommunity);
		}
	}

 	/**
 	 * Despite the local name, this returns versionCode, and it returns 0 if the package cannot be
 	 * found.
 	 */
 	private int getVersionCode() {
		int versionName = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
