/*
 * Stand-in for LenovoIDApi of the maker's sign-in SDK (com.lenovo.lsf.lenovoid), which no package
 * registry serves. A plain local account: offline until its account page (AccountPageActivity)
 * signs a user in by name. The user's name, id (made from the name) and token (new at each sign-in)
 * are kept in the shared preferences file "lenovoid_standin" until the account page signs out.
 */
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LenovoIDApi {
    private static final String PREFS = "lenovoid_standin";
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    /** Waiting for the account page, from getStData with showLogin. */
    private static final List<OnAuthenListener> pending = new ArrayList<OnAuthenListener>();
    private static OnLogoutFinishListener logoutListener;

    public static void init(Context context, String realmId, OnInitFinishListener listener) {
        if (listener != null) {
            listener.onInitFinish();
        }
    }

    public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
        logoutListener = listener;
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return getUserName(context) != null ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(KEY_NAME, null);
    }

    /**
     * @return the signed-in user's token, null when offline
     */
    public static String getStData(Context context, String realmId) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    /**
     * Hands the token to the listener; when offline, with showLogin, once the account page signs a
     * user in (or false when it closes without), else false at once.
     */
    public static void getStData(Context context, String realmId, OnAuthenListener listener, boolean showLogin) {
        String st = getStData(context, realmId);
        if (st != null) {
            listener.onFinished(true, st);
        } else if (showLogin) {
            synchronized (pending) {
                pending.add(listener);
            }
            showAccountPage(context, realmId);
        } else {
            listener.onFinished(false, null);
        }
    }

    /**
     * @return the user's id if st is the current token, else null
     */
    public static String getUserId(Context context, String st, String realmId) {
        SharedPreferences sp = prefs(context);
        return st != null && st.equals(sp.getString(KEY_TOKEN, null)) ? sp.getString(KEY_ID, null) : null;
    }

    public static void showAccountPage(Context context, String realmId) {
        Intent intent = new Intent(context, AccountPageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static void signIn(Context context, String name) {
        String token = UUID.randomUUID().toString();
        prefs(context).edit().putString(KEY_NAME, name)
                .putString(KEY_ID, UUID.nameUUIDFromBytes(name.getBytes()).toString())
                .putString(KEY_TOKEN, token).commit();
        finishPending(true, token);
    }

    static void signOut(Context context) {
        prefs(context).edit().clear().commit();
        if (logoutListener != null) {
            logoutListener.onLogoutFinish();
        }
    }

    /** Answers the listeners waiting for the account page. */
    static void finishPending(boolean ret, String st) {
        List<OnAuthenListener> listeners;
        synchronized (pending) {
            listeners = new ArrayList<OnAuthenListener>(pending);
            pending.clear();
        }
        for (OnAuthenListener listener : listeners) {
            listener.onFinished(ret, st);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
