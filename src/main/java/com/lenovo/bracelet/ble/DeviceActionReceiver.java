/*
 * Carries out commands that a paired bracelet sends to the phone as broadcast intents: ringing and
 * showing an on-screen alert so the phone can be found, silencing an incoming call, and ending a
 * call with an optional SMS reply. One shared instance is handed out by getInstance and
 * unregistered once through isRegister and unRegister. The sound pool, window view, locks and
 * saved volume live in static fields, so findPhone, the stop broadcast and the overlay button's
 * stopFindPhone all act on the same state. readySoundPool must run before findPhone, and muteCall
 * records the ringer state that endcall later puts back.
 */
package com.lenovo.bracelet.ble;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.internal.telephony.ITelephony;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.service.PhoneStatusReceiver;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.users.UserFiled;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceActionReceiver extends BroadcastReceiver {
    private static final String TAG = "DeviceActionReceiver";

    // 1.寻找手机----2.静音来电----3.拒绝接听----4.拍摄照片----5.连接丢失
    private static SoundPool pool;
    /**
     * streamID is the looping beep started by findPhone, soundID the sample loaded by
     * readySoundPool, and streamVolume the music volume saved before findPhone raises it to
     * maximum.
     */
    private static int streamID, soundID, streamVolume;
    private static WindowManager wm;
    private static View view;
    private static PowerManager.WakeLock mWakeLock; // 电源锁
    private static KeyguardLock mKeyguardLock; // 键盘锁

    private static AudioManager am;
    /**
     * Single shared instance; unRegister always unregisters this object, not whichever instance
     * received a broadcast.
     */
    public static DeviceActionReceiver receiver = new DeviceActionReceiver();

    public static DeviceActionReceiver getInstance() {
        return receiver;
    }

    /**
     * True from the start of the find-phone beep until either stop path runs; findPhone refuses to
     * start again while it is set.
     */
    public static boolean playing = false;
    private SharedPreferences sp;
    /**
     * Action strings compared against each incoming intent in onReceive; the connect-lost action
     * is dropped without doing anything.
     */
    String BROADCAST_FIND_PHONE = "com.vb10.findPhonefenda";
    String BROADCAST_MUTE_CALL = "com.vb10.phone_call_mutefenda";
    String BROADCAST_REJECT_CALL = "com.vb10.phone_call_rejectfenda";
    String BROADCAST_TAKE_PICTURE = "com.vb10.photofenda";
    String BROADCAST_CONNECT_LOST = "com.vb10.bluetooth.state.nonefenda";
    String BROADCAST_STOP_FIND_PHONE = "com.vb10.stopFindPhonefenda";
    /**
     * While false, unRegister does nothing, so repeated calls unregister only once.
     */
    public boolean isRegister = false;

    public void readySoundPool() {
        // One stream on the music channel, matching the single looping beep findPhone plays and
        // the volume it adjusts.
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        soundID = pool.load(VBApp.appContext, R.raw.beep, 1);
    }

    public void unRegister(Context mContext) {
        if (isRegister) {
            mContext.unregisterReceiver(getInstance());
            isRegister = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.Note(TAG, "手环指令：" + action);
        // Without the application context the sound, window and lock calls cannot run, so every
        // command is ignored.
        if (VBApp.appContext == null) {
            L.Note(TAG, "App已经被销毁！");
            return;
        }

        int func_switch;
        // The feature bit mask is stored as a decimal string; here it is only logged, and the
        // reject branch reads it again.
        func_switch = Integer.parseInt(UserData.get(context,
                UserFiled.funcSwitch, "16895"));
        L.Note(TAG, "FuncSwitch:" + Integer.toBinaryString(func_switch));
        if (action.equals(BROADCAST_CONNECT_LOST)) {
            return;
        }
        if (action.equals(BROADCAST_FIND_PHONE)) {
            findPhone(context, 1);
        } else if (action.equals(BROADCAST_STOP_FIND_PHONE)) {
            L.Note(TAG, "BROADCAST_STOP_FIND_PHONE");
            // Mirrors stopFindPhone, but removal errors, such as the view not being attached, are
            // only logged, and no found message is sent to the bracelet.
            pool.stop(streamID);
            playing = false;
            if (streamVolume > 0) {
                am = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                L.i(TAG, "setBack streamVolume = " + streamVolume);
            }
            try {
                wm.removeView(view);
                if (mKeyguardLock != null) { // 解锁
                    mKeyguardLock.reenableKeyguard();
                }
                if (mWakeLock != null) { // 释放锁
                    mWakeLock.release();
                }
            } catch (Exception e) {
                L.i(TAG, "wm.removeView err\n" + e.getMessage());
            }
        } else if (action.equals(BROADCAST_MUTE_CALL)) {
            muteCall(context);
        } else if (action.equals(BROADCAST_REJECT_CALL)) {
            // The call is ended on every reject broadcast, including ones the duplicate check
            // below then skips.
            endcall();
            // 5秒内的重复广播不再自动回复短信
            if (System.currentTimeMillis() - lastReplyTime < 5 * 1000) {
                // The timestamp moves on even when skipping, so repeats stay suppressed: rejects
                // at 0 s, 3 s and 7 s reply only at 0 s, since 7 s is just 4 s after 3 s.
                lastReplyTime = System.currentTimeMillis();
                L.i(TAG,
                        "接收到重复广播 BROADCAST_REJECT_CALL，忽略掉");
                return;
            }
            // lastReplyTime starts at 0, so the first reject after start always passes the check.
            lastReplyTime = System.currentTimeMillis();
            func_switch = Integer.parseInt(UserData.get(context,
                    UserFiled.funcSwitch, "16895"));
            // Bit 0x400 enables auto-reply; a stored 1024 gives true and 1023 gives false.
            boolean autoReply = ((func_switch & 0x400) != 0);
            L.i(TAG, "autoReply = " + autoReply);
            if (autoReply) {
                String default_reply = context.getResources().getString(
                        R.string.default_reply);
                String auto_reply_content = UserData.get(context,
                        "auto_reply_content", default_reply);
                L.i(TAG, "auto_reply_content = "
                        + auto_reply_content);
                if (auto_reply_content != null) {
                    // The reply goes to the caller number held in PhoneStatusReceiver.number, with
                    // the saved text or the default string.
                    SmsManager sms = SmsManager.getDefault();
                    sms.sendTextMessage(PhoneStatusReceiver.number, null,
                            auto_reply_content, null, null);
                    L.Note(TAG, "发送给 " + PhoneStatusReceiver.number
                            + ", " + auto_reply_content);
                }
            }
        } else if (action.equals(BROADCAST_TAKE_PICTURE)) {
            // 拍照指令暂不处理
        }
    }

    static long lastReplyTime;

    /**
     * Ringer mode and ring volume saved by muteCall; HasMuteClll marks that they still wait to be
     * restored by endcall.
     */
    public static int ringerMode, ringVolume;
    public static boolean HasMuteClll = false;

    /**
     * Reads the stored mask on every call and tests the given bits; any overlap gives true, so a
     * value of 0 always gives false.
     */
    public static boolean hasPermission(Context ctx, int func_switch_value) {
        String func_switch = UserData.get(ctx, UserFiled.funcSwitch, "16895");
        int FUNCTION_SWITCH = Integer.parseInt(func_switch);
        boolean hasPermission = ((FUNCTION_SWITCH & func_switch_value) != 0);
        return hasPermission;
    }

    /**
	 * @param mContext  被调用的上下文的地址。
	 * @param flag  保留
 */
    public void findPhone(Context mContext, int flag) {
        L.Note(TAG, " - findPhone");
        // A repeated find command while beeping would acquire the wake lock again and add the same
        // view twice, so it is dropped.
        if (playing) {
            L.x("abort. 手环端重复操作！");
            return;
        }
        // Lock objects are created once and reused; each find disables the keyguard and acquires
        // the wake lock, and both stop paths undo them.
        if (mKeyguardLock == null) {
            // 初始化键盘锁，可以锁定或解开键盘锁
            KeyguardManager keyguardManager = (KeyguardManager) VBApp.appContext
                    .getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock("unLock");
        }
        // 解键盘锁
        mKeyguardLock.disableKeyguard();
        if (mWakeLock == null) {
            // Turns the screen on
            PowerManager pm = (PowerManager) VBApp.appContext
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        }
        mWakeLock.acquire();
        am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        int maxV = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        streamVolume = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        L.i(TAG, "STREAM_MUSIC MaxVolume = " + maxV);
        L.i(TAG, "当前系统STREAM_MUSIC音量" + streamVolume);
        // The current level is saved before jumping to maximum; for example saved 5 of max 15
        // plays at 15 and returns to 5 on stop.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, maxV, 0);
        // Loop count -1 repeats the beep until a stop path calls pool.stop with this streamID.
        streamID = pool.play(soundID, 1, 1, 1, -1, 1);
        playing = true;
        L.x(" pool.play streamID = " + streamID + ", soundID = "
                + soundID);
        if (wm == null) {
            wm = (WindowManager) mContext.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);// 获得应用上下文的窗口管理者
        }
        LayoutParams params = new LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // 90% of the screen width held in AppUtils; 1080 px gives 972 px.
        params.width = (int) (AppUtils.widthPixels * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.RGBA_8888;// 设置透明效果
        // The view is inflated once and kept; each find adds it to the window manager and each
        // stop removes it.
        if (view == null) {
            view = View.inflate(mContext.getApplicationContext(),
                    R.layout.wm_findphone, null);
            view.findViewById(R.id.confim).setOnClickListener(
                    new OnClickListener() {
                        public void onClick(View view) {
                            stopFindPhone();
                        }
                    });
        }
        wm.addView(view, params);
    }

    /**
     * Stops the beep, removes the overlay, restores a positive saved music volume, re-enables the
     * keyguard, releases the wake lock, then tells the bracelet through BleService's manager that
     * the phone was found.
     */
    public static void stopFindPhone() {
        L.Note(TAG, " - stopFindPhone");
        L.x("pool.stop streamID = " + streamID);
        pool.stop(streamID);
        playing = false;
        wm.removeView(view);
        if (streamVolume > 0) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume,
                    0);
            L.i(TAG,
                    "setBack streamVolume = " + streamVolume);
        }
        if (mKeyguardLock != null) { // 解锁
            mKeyguardLock.reenableKeyguard();
        }
        if (mWakeLock != null) { // 释放锁
            mWakeLock.release();
        }
        // 发送找到手机命令
        MessageUtils.sendFindedPhone(BleService.getVBManager());
    }

    /**
     * 由于SDK中没有该类和方法，使用反射机制实现挂断电话的功能
     */
    private void endcall() {
        L.Note(TAG, " - endcall");
        // Fetches the telephony binder through the hidden ServiceManager.getService, wraps it as
        // ITelephony and calls endCall by reflection; other reflection failures are only printed.
        try {
            Class<?> clazz = DeviceActionReceiver.class.getClassLoader()
                    .loadClass("android.os.ServiceManager");
            Method method = clazz.getDeclaredMethod("getService", String.class);
            IBinder ibinder = (IBinder) method.invoke(null,
                    new Object[] { Context.TELEPHONY_SERVICE });
            ITelephony iTelephony = ITelephony.Stub.asInterface(ibinder);
            ITelephony.class.getMethod("endCall").invoke(iTelephony); // endCall is gone from SDK 35's ITelephony
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Newer Androids lack the hidden method: Telecom ends the call (ANSWER_PHONE_CALLS).
            ((TelecomManager) VBApp.appContext.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            // If muteCall silenced the ringer, its saved mode and ring volume are restored 2 s
            // after ending the call; the inner check skips the restore if the flag was cleared in
            // the meantime.
            if (HasMuteClll == true) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (HasMuteClll) {
                            AudioManager am = (AudioManager) VBApp.appContext
                                    .getSystemService(Context.AUDIO_SERVICE);
                            am.setRingerMode(ringerMode);
                            am.setStreamVolume(AudioManager.STREAM_RING,
                                    ringVolume, 0);
                            HasMuteClll = false;
                        }
                    }
                }, 2000);
            }
        }
    }

    private void muteCall(Context context) {
        // Marks that the settings saved below need restoring, which only endcall does.
        HasMuteClll = true;
        L.Note(TAG, " - muteCall");
        // 将电话设为允许接听，不发任何声音。
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // Saved before silencing so endcall can restore them; a second mute before that restore
        // would save the already silent values.
        ringerMode = am.getRingerMode();
        ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        L.i(TAG, "当前系统声音模式 : " + ringerMode);
        L.i(TAG, "当前系统声音音量 : " + ringVolume);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        L.i(TAG, "设置完之后系统声音模式 : " + am.getRingerMode());
        L.i(TAG,
                "设置完之后系统声音音量 : "
                        + am.getStreamVolume(AudioManager.STREAM_RING));

    }

}
