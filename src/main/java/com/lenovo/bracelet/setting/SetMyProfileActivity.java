/*
 * Edits the stored profile and pushes it to the band and the server. onCreate wires the views and
 * calls initData, which fills them from UserData.getUsetInfo and sets the unit hints. The birthday
 * dialog and the image picker update birthdayMillis and the avatar file. save parses the fields
 * back into cm and kg, writes them through UserData, sends them over BLE and calls upload. While
 * alive, the screen registers itself in VBApp.setMyProfileActivity, and onDestroy clears that
 * reference.
 */
package com.lenovo.bracelet.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.ble.BleService;
import com.lenovo.bracelet.ble.MessageUtils;
import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.UpImageAsynTask;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.BraceletUtils;
import com.lenovo.bracelet.utils.FileUtils;
import com.lenovo.bracelet.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The user's profile: gender, height, weight, birthday and avatar, in the units the user chose
 * (height in cm or "foot-inch", weight in kg or pounds). Saving stores it, sends height and
 * weight to the band and uploads it for a signed-in user. Extra "flag" 0 marks the first login,
 * after which the main screen follows.
 */
public class SetMyProfileActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SetMyProfileActivity";
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * Request code checked in onActivityResult, so only the picker's result is handled.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Read from the "flag" extra, defaulting to 1 when the extra is missing, so only an explicit 0
     * leads to MainActivity after saving.
     */
    private int flag;
    private ImageView headPhoto;
    private RadioGroup gender;
    private EditText height;
    private EditText weight;
    private TextView birthday;
    /**
     * Birthday as epoch millis; 0 means none was chosen or stored, and then save leaves the stored
     * birthday as it was.
     */
    private long birthdayMillis;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_myprofile_activity);
        // Static reference to the live screen; onDestroy clears it only if it still points here.
        VBApp.setMyProfileActivity = this;
        flag = getIntent().getIntExtra("flag", 1);
        L.Note(TAG, "onCreate flag = " + flag);

        findViewById(R.id.left_bt).setOnClickListener(this);
        headPhoto = (ImageView) findViewById(R.id.head_photo);
        headPhoto.setOnClickListener(this);
        gender = (RadioGroup) findViewById(R.id.gender);
        height = (EditText) findViewById(R.id.height);
        weight = (EditText) findViewById(R.id.weight);
        birthday = (TextView) findViewById(R.id.birthday);
        birthday.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        initData();
    }

    /**
     * Avatar path in the app's external files folder, prefixed with the current lenovoid so each
     * account keeps its own picture; initData and onActivityResult both go through it.
     */
    private File avatarFile() {
        return new File(getExternalFilesDir(null), BraceletUtils.lenovoid + "_" + IMAGE_FILE_NAME);
    }

    /**
     * UserInfo holds every value as a string; a format of "0" means cm or kg, and anything else
     * means foot-inch or pounds.
     */
    private void initData() {
        UserInfo info = UserData.getUsetInfo();
        gender.check(info.gender == 1 ? R.id.female : R.id.male);
        height.setText(info.height);
        weight.setText(info.weight);
        if (!"0".equals(info.heightFormat)) {
            // The phone keypad lets the user type the '-' that save splits on, as in "5-11".
            height.setInputType(InputType.TYPE_CLASS_PHONE);
            height.setHint(R.string.height_hint_foot_inch);
        }
        if (!"0".equals(info.weightFormat)) {
            weight.setHint(R.string.weight_hint_pound);
        }
        // The birthday is stored as a millis string; an empty one gives 0, meaning no birthday.
        birthdayMillis = TextUtils.isEmpty(info.birthday) ? 0 : Long.parseLong(info.birthday);
        if (birthdayMillis != 0) {
            birthday.setText(sdf.format(birthdayMillis));
        }
        // decodeFile gives null when no avatar has been saved yet, leaving the layout's default
        // picture.
        Bitmap avatar = BitmapFactory.decodeFile(avatarFile().getPath());
        if (avatar != null) {
            headPhoto.setImageBitmap(AppUtils.toRoundCorner(avatar, 180));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                finish();
                break;
            case R.id.head_photo:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_PICK_IMAGE);
                break;
            case R.id.birthday:
                Calendar c = Calendar.getInstance();
                // The dialog opens on the stored birthday, or on today when there is none.
                c.setTimeInMillis(birthdayMillis != 0 ? birthdayMillis : c.getTimeInMillis());
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // clear() drops the time of day, so the stored value is local midnight of
                        // the picked date; the 0-based month from DatePicker passes straight into
                        // Calendar.
                        picked.clear();
                        picked.set(year, month, day);
                        birthdayMillis = picked.getTimeInMillis();
                        birthday.setText(sdf.format(birthdayMillis));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the profile, sends it on and leaves the screen; the main screen follows a first
     * login.
     */
    void save() {
        // Only the unit formats are read from this snapshot; the values themselves come from the
        // edit fields.
        UserInfo info = UserData.getUsetInfo();
        String h = height.getText().toString().trim();
        String w = weight.getText().toString().trim();
        int heightCm, weightKg;
        try {
            // Metric height is a whole number of cm, stored as typed: "175" gives 175.
            if ("0".equals(info.heightFormat)) {
                heightCm = Integer.parseInt(h);
                UserData.put(UserFiled.height, "" + heightCm);
            } else {
                // Foot-inch input such as "5-11" gives foot 5 and inch 11, so 5 * 30.48 + 11 *
                // 2.54 = 180.34, rounded to 180 cm; a bare "6" counts as 6 feet 0 inches, which
                // gives 183 cm.
                String[] fi = h.split("-");
                int foot = Integer.parseInt(fi[0].trim());
                int inch = fi.length > 1 ? Integer.parseInt(fi[1].trim()) : 0;
                heightCm = (int) Math.round(foot * 30.48 + inch * 2.54);
                // Foot and inch are stored as entered; the cm value only goes to the band.
                UserData.put(UserFiled.en_height_foot, "" + foot);
                UserData.put(UserFiled.en_height_inch, "" + inch);
            }
            if ("0".equals(info.weightFormat)) {
                weightKg = Integer.parseInt(w);
                UserData.put(UserFiled.weight, "" + weightKg);
            } else {
                // Pounds are stored as typed and converted for the band: 150 * 0.4536 = 68.04, so
                // 68 kg.
                int pound = Integer.parseInt(w);
                weightKg = (int) Math.round(pound * 0.4536);
                UserData.put(UserFiled.en_weight_pound, "" + pound);
            }
        } catch (NumberFormatException e) {
            L.w(TAG, "invalid height or weight: " + h + ", " + w);
            return;
        }
        // Gender is stored as "1" for female and "0" otherwise, matching the check in initData.
        UserData.put(UserFiled.gender, gender.getCheckedRadioButtonId() == R.id.female ? "1" : "0");
        if (birthdayMillis != 0) {
            UserData.put(UserFiled.birthday, "" + birthdayMillis);
        }
        // Marks setup as done for this account.
        UserData.put(UserFiled.isFirstLogin, "false");
        // The band always gets metric values, whatever units the user chose.
        MessageUtils.sendPersonalInfo(BleService.getVBManager(), heightCm, weightKg);
        // upload reads UserData again, so it sends the values stored just above.
        upload();

        // Opened with flag 0, the screen is replaced by MainActivity; otherwise finish returns to
        // the caller.
        if (flag == 0) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * Uploads the profile for a signed-in user; a failure leaves needUploadUserInfo set, so
     * WifiMonitor tries again later.
     */
    private void upload() {
        // Nothing is sent, and needUploadUserInfo is left untouched, when there is no token or the
        // account is the default local user.
        if (TextUtils.isEmpty(BraceletUtils.token) || UserFiled.sp_default_user.equals(BraceletUtils.lenovoid)) {
            return;
        }
        // Set before the request starts, so the flag stays true unless a success reply arrives.
        UserData.put(UserFiled.needUploadUserInfo, "true");
        UserInfo info = UserData.getUsetInfo();
        NetRequest.uploadUserInfo(VBApp.appContext, "" + info.gender, info, new HttpAsynTask.HttpResultListener() {
            @Override
            public void onResult(BaseHttpRespone t) {
                // Only retcode "10000" counts as success; a null response or any other code keeps
                // the flag set.
                if (t != null && "10000".equals(t.getRetcode())) {
                    UserData.put(UserFiled.needUploadUserInfo, "false");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            // The picked image is copied over any earlier avatar file; inputStream2File closes the
            // stream and returns false on a null stream or a write error, and then nothing more
            // happens.
            if (!FileUtils.inputStream2File(in, avatarFile())) {
                return;
            }
        } catch (IOException e) {
            L.e(TAG, "avatar " + uri, e);
            return;
        }
        // The view is refreshed from the copied file, not from the URI, so it shows what was
        // saved.
        Bitmap avatar = BitmapFactory.decodeFile(avatarFile().getPath());
        if (avatar != null) {
            headPhoto.setImageBitmap(AppUtils.toRoundCorner(avatar, 180));
        }
        // The avatar is uploaded with the token as the first argument whenever a token is present;
        // the result is only logged.
        if (!TextUtils.isEmpty(BraceletUtils.token)) {
            new UpImageAsynTask(VBApp.appContext, new UpImageAsynTask.HttpImageResultListener() {
                @Override
                public void onResult(String result) {
                    L.i(TAG, "avatar upload: " + result);
                }
            }).execute(BraceletUtils.token, avatarFile().getPath());
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the reference, so only this instance's own
        // entry is cleared.
        if (VBApp.setMyProfileActivity == this) {
            VBApp.setMyProfileActivity = null;
        }
        super.onDestroy();
    }
}
