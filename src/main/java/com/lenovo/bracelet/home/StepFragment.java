/*
 * Shows today's walking progress as a circular arc with the step count, plus distance, calories,
 * active time and a label chosen by calories. onCreateView inflates the layout, then initView
 * binds the views, loads the calorie threshold tables and adds two indicator dots. After that,
 * initData reads today's record from BrandDB and passes it to setCalAndDis and setStepValue. A
 * static instance, set in onCreate and cleared in onDestroy, gives other code the live fragment,
 * and a positive static mCurrentStep takes precedence over the stored step count. screenshots
 * renders the root view to a PNG file named by the time it is given.
 */
package com.lenovo.bracelet.home;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.data.BrandDB;
import com.lenovo.bracelet.data.Step;
import com.lenovo.bracelet.fragment.HistoryActivity;
import com.lenovo.bracelet.fragment.HistoryFragment;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.home.view.CircleView;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;

public class StepFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "StepFragment";
    private CircleView mCircleView;
    private TextView mStepView;
    public TextView mGoalStep;
    /**
     * Divisor for the arc angle in setStepValue, so it must stay non-zero: integer division by
     * zero throws ArithmeticException.
     */
    public int mGoalStepCount = 8000;
    private MainActivity mActivity;
    private View rootView;
    private TextView mStepCaloriesView;
    private TextView mStepDistanceView; // 距离
    private TextView mStepTimeView;
    private TextView mStepResulView;
    private LinearLayout mResultLayout;
    /**
     * Static, so the value outlives any one fragment; initData shows it instead of the stored step
     * count whenever it is above zero.
     */
    public static int mCurrentStep = 0;
    private float mCalories = 0;
    private float mDistance = 0;
    /**
     * Parallel arrays matched by index in setCalAndDis: the int entries are calorie thresholds and
     * the strings at the same positions are the labels shown for them.
     */
    private int[] mHeatTableKey;
    private String[] mHeatTableValue;
    private DecimalFormat df;
    /**
     * Reused for every text built in setCalAndDis and cleared before each one; maps a unit label
     * to its number, and insertion order is kept so hours come before minutes.
     */
    private LinkedHashMap<String, String> changTextViewSpan = new LinkedHashMap<String, String>();

    // Distance unit labels
    private String distUnitKMeter;
    private String distUnitMeter;
    private String distUnitMile;
    private String distUnitFoot;

    // Time unit labels (小时分钟)
    private String timeUnitHour;
    private String timeUnitMinute;

    public static StepFragment instance;
    /** This is used to the length unit(Kilometer or Mile) in settings */
    private int length_unit;
    private SharedPreferences userDataSp;
    private Dialog mDialog;

    @Override
    public void onAttach(Activity activity) {
        L.i(TAG, "onAttach");
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "onDestroy");
        // Cleared so callers going through the static reference stop reaching a destroyed
        // fragment.
        instance = null;
        super.onDestroy();
        L.d("bracelet", "remove mHandler");
    }

    @Override
    public void onPause() {
        L.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        L.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        L.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        L.i(TAG, "onHiddenChanged");
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs,
            Bundle savedInstanceState) {
        L.i(TAG, "onInflate");
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onStart() {
        L.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        L.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        L.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        L.i(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        L.i(TAG, "onResume");
        super.onResume();
        
        L.d("circle","stepfragment onResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        L.i(TAG, "onCreate");
        setHasOptionsMenu(true);
        // Published before any view exists, so callers of instance must cope with the view fields
        // still being null.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        L.i(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_step2,
                container, false);
        initView(rootView);
        // Must be assigned before initData runs, because setCalAndDis reads the length unit from
        // these preferences.
        userDataSp = UserData.getUserDataSp(mActivity);
        initData();
        return rootView;
    }

    public void initData() {
        L.i(TAG, "initData");
        // While history is being synced the displayed values are left as they are rather than read
        // from the database.
        if (HistoryFragment.isSyncHistory) {
            L.w(TAG, "isSyncHistory initData , cancel");
            return;
        }
        // Today's record is looked up by the day tag of the current time.
        String dayTag = TimeTools.getDayTag(System.currentTimeMillis());
        Step dayDataByTag = BrandDB.getInstance(VBApp.appContext).querySportDayDataByTag(
                dayTag);
        L.i(TAG, "dayDataByTag = " + dayDataByTag);
        if (dayDataByTag != null) {
            // Distance goes first and calorie second, matching the sports[0] and sports[1] reads
            // in setCalAndDis; totalNum times 3 is shown as minutes, so 25 becomes 75, shown as 1
            // hour 15 minutes.
            setCalAndDis(new float[] { dayDataByTag.distance, dayDataByTag.calorie },dayDataByTag.totalNum*3L);
            if (mCurrentStep <= 0) {
                setStepValue(dayDataByTag.step);
            }else{
                setStepValue(mCurrentStep);
            }
        } else {
                // With no record for today, distance, calories and time all show zero.
                setCalAndDis(new float[] { 0, 0 }, 0);
            if (mCurrentStep <= 0) {
                setStepValue(0);
            }else{
                setStepValue(mCurrentStep);
            }
        }
    }

    private void initView(View rootView) {
        mCircleView = (CircleView) rootView.findViewById(R.id.circle_view);// 进度条
        mStepView = (TextView) rootView.findViewById(R.id.step_count);
        mGoalStep = (TextView) rootView.findViewById(R.id.goal_step);
        // The stored goal, or the default when none is stored, replaces the [GOAL] placeholder in
        // the label text.
        String goalValue = UserData.get(mActivity,
                UserFiled.goalStep, UserFiled.goalStepDefaultValue);
        mGoalStep.setText(getActivity().getResources().getString(R.string.goal_value).replace("[GOAL]", goalValue));
        rootView.findViewById(R.id.step_layout).setOnClickListener(this);// 点击进入历史界面
        mStepCaloriesView = (TextView) rootView.findViewById(R.id.step_calorie);
        mStepDistanceView = (TextView) rootView
                .findViewById(R.id.step_distance);
        mStepTimeView = (TextView) rootView.findViewById(R.id.step_time);
        mStepResulView = (TextView) rootView.findViewById(R.id.step_result);
        mResultLayout = (LinearLayout) rootView
                .findViewById(R.id.result_layout);
        // At least one integer digit and exactly two decimals, so 1.5 becomes "1.50" and 0.4
        // becomes "0.40".
        df = new DecimalFormat("#0.00"); // 设置保留位数
        
        mHeatTableKey = mActivity.getResources().getIntArray(
                R.array.heat_table_key);
        mHeatTableValue = mActivity.getResources().getStringArray(
                R.array.heat_table_value);
        LinearLayout mViewGroup = (LinearLayout)rootView.findViewById(R.id.point_group);
        L.e(TAG, "mViewGroup == " + mViewGroup);
        // Two dots are added to point_group, the first drawn as selected and the second as
        // unselected.
        ImageView[] mImageViews = new ImageView[2];
        for (int i = 0; i < 2; i++) {
            ImageView imageView = new ImageView(mActivity);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setPadding(10, 0, 10, 0);
            imageView.setMaxWidth(50);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(lp);
            // 保存点的视图
            mImageViews[i] = imageView;
            // 设置图片，选中的和未选中的的不一样
            if (i == 0) {
                mImageViews[i].setImageResource(R.drawable.guide_selected);
            } else {
                mImageViews[i]
                        .setImageResource(R.drawable.guide_unselected);
            }
            L.e(TAG, "mViewGroup == " + mViewGroup + ", imageView == " + imageView);
            mViewGroup.addView(imageView);
        }
    }

    @Override
    public void onClick(View v) {
        // step_layout opens the history screen; the cancel id cancels mDialog.
        switch (v.getId()) {
        case R.id.step_layout:
            startActivity(new Intent(mActivity, HistoryActivity.class));
            break;
            case R.id.cancel: {
                mDialog.cancel();
            }
            break;
        default:
            break;
        }
    }

    public void setStepValue(int steps) {
        // steps * 270 is computed in int arithmetic and truncated before conversion to float; with
        // goal 8000, 4000 steps give 135, 5 steps give 0, and counts above the goal give angles
        // beyond 270 because nothing clamps them.
        float angle = steps * 270 / mGoalStepCount;// 进度条成正比
        mCircleView.angle = angle;
        mStepView.setText("" + steps);
        // postInvalidate asks the view to redraw and can be called from a thread other than the UI
        // thread.
        mCircleView.postInvalidate();
    }

    public void setCalAndDis(float[] sports, float times) {
        mDistance = sports[0];
        mCalories = sports[1];

        // 获取单位设置
        length_unit = Integer.parseInt(userDataSp.getString(
                UserFiled.length_unit, "99"));
        // With no stored setting, a Chinese locale gets kilometres and every other language gets
        // miles.
        String flag = getResources().getConfiguration().locale.getLanguage();
        if (length_unit == 99) {
            if (flag.equals("zh")) {
                length_unit = 0;// Kilometer as default unit
            } else {
                length_unit = 1;// Mile as default unit
            }

        }

        float distance = mDistance;
        if (length_unit == 0) {
            distUnitMeter = mActivity.getString(R.string.meter);
            distUnitKMeter = mActivity.getString(R.string.kmeter);
            // Distance is treated as metres: 850 shows "850" metres, 2000 shows "2" kilometres,
            // and 1500 shows "1.50" kilometres because its remainder is non-zero.
            if ((int) mDistance >= 1000) {
                if ((int) (distance % 1000) != 0) {
                    changTextViewSpan.clear();
                    changTextViewSpan.put(distUnitKMeter,
                            df.format(distance / 1000) + "");
                    mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
                } else {
                    changTextViewSpan.clear();
                    changTextViewSpan.put(distUnitKMeter, (int) (distance / 1000) + "");
                    mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
                }

            } else {
                changTextViewSpan.clear();
                changTextViewSpan.put(distUnitMeter, (int) distance + "");
                mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
            }
        } else {
            distUnitMile = mActivity.getString(R.string.miles_shorthand);
            distUnitFoot = mActivity.getString(R.string.foot_shorthand);

            // 3.2808399 converts metres to feet, and 5280 feet make a mile; 2000 m is about 6561.7
            // ft, shown as "1.24" miles, while 100 m shows "328" feet.
            double disFt = (double) distance * 3.2808399;
            if (disFt >= 5280) {
                if ((int) (disFt % 5280) != 0) {
                    changTextViewSpan.clear();
                    changTextViewSpan.put(distUnitMile, df.format(disFt / 5280) + "");
                    mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
                } else {
                    changTextViewSpan.clear();
                    changTextViewSpan.put(distUnitMile, (int) (disFt / 5280) + "");
                    mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
                }
            } else {
                changTextViewSpan.clear();
                changTextViewSpan.put(distUnitFoot, (int) disFt + "");
                mStepDistanceView.setText(Tools.changeDataTextView(changTextViewSpan));
            }

        }

        changTextViewSpan.clear();
        // Zero calories show a plain "0" instead of "0.00".
        if (mCalories == 0) {
            changTextViewSpan.put(getString(R.string.kcal), "0");
        } else {
            changTextViewSpan.put(getString(R.string.kcal), df.format(mCalories) + "");
        }
        mStepCaloriesView.setText(Tools.changeDataTextView(changTextViewSpan));

        timeUnitHour = mActivity.getString(R.string.hour);
        timeUnitMinute = mActivity.getString(R.string.minute);

        // Minutes are split into hours and minutes: 135 gives 2 hours 15 minutes, 120 gives just 2
        // hours, and 45 gives 45 minutes.
        int time = (int) times;
        if (time >= 60) {
            if (time % 60 != 0) {
                changTextViewSpan.clear();
                changTextViewSpan.put(timeUnitHour, time / 60 + "");
                changTextViewSpan.put(timeUnitMinute, time % 60 + "");
                mStepTimeView.setText(Tools.changeDataTextView(changTextViewSpan));

            } else {
                changTextViewSpan.clear();
                changTextViewSpan.put(timeUnitHour, time / 60 + "");
                mStepTimeView.setText(Tools.changeDataTextView(changTextViewSpan));

            }

        } else {
            changTextViewSpan.clear();
            changTextViewSpan.put(timeUnitMinute, time + "");
            mStepTimeView.setText(Tools.changeDataTextView(changTextViewSpan));

        }
        // Two spaces are the label when no threshold branch matches.
        String showResult = "  ";
        // Calories are truncated before the check, so 0.7 kcal still hides the result row.
        if (((int) mCalories) == 0) {
            mResultLayout.setVisibility(View.INVISIBLE);
        } else {
            mResultLayout.setVisibility(View.VISIBLE);
        }
        // The keys are treated as ascending thresholds: with keys 100, 200 and 300, a value of 50
        // takes label 0, 150 takes label 1 and 350 takes label 2.
        for (int i = 0; i < mHeatTableKey.length; i++) {
            if (mCalories < mHeatTableKey[0]) {
                showResult = mHeatTableValue[0];
                break;
            } else if (mCalories > mHeatTableKey[mHeatTableKey.length - 1]) {
                showResult = mHeatTableValue[mHeatTableKey.length - 1];
                break;
            } else if (mCalories > mHeatTableKey[i]
                    && mCalories < mHeatTableKey[i + 1]) {
                showResult = mHeatTableValue[i + 1];
                break;
            }
        }
        mStepResulView.setText(showResult);
    }

    /** 截屏函数 */
    public void screenshots(long time) {
        L.Note(TAG, "screenshots");
        // Dropping any earlier cache forces buildDrawingCache to render the view as it currently
        // looks.
        rootView.destroyDrawingCache(); // 先清除缓存
        rootView.setDrawingCacheEnabled(true); // 允许当前窗口保存缓存信息
        rootView.buildDrawingCache(true);
        Bitmap bmp = rootView.getDrawingCache(true);
        Bitmap mBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight());
        try {
            File path = new File(BraceletUtils.PIC_DIR);
            if (!path.exists()) {
                path.mkdirs();
            }
            // The name comes only from the time argument, so a second call with the same time
            // overwrites the earlier file.
            final String img_path = BraceletUtils.PIC_DIR + "/" + time + ".png";
            File imagepath = new File(img_path);
            if (!imagepath.exists()) {
                imagepath.createNewFile();
            }

            // FileOutputStream truncates an existing file, so createNewFile above only matters
            // when the file is new.
            FileOutputStream fos = new FileOutputStream(imagepath);
            if (fos != null)
            {
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                L.d("bracelet", "截图成功");
                // The folder holding the new image is passed to VBApp.scannerPath.
                VBApp.scannerPath(imagepath.getParent());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
