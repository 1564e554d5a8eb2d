package com.daldetix.backwardsvideo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags and states. Names that stand for the same value share one key, so what
 * one screen stores under one name the next reads under another.
 */
public final class AdPrefs {
    /** The payment state: one of PurchaseManager's payment keys. */
    public static final String PAYMENT_KEY = "payment_state";
    public static final String PURCHASE_KEY = PAYMENT_KEY;
    public static final String PAYMENT_STATUS = PAYMENT_KEY;
    public static final String KEY_PURCHASE_STATE = PAYMENT_KEY;
    /** The state of the last purchase attempt. */
    public static final String STATUS_KEY = "purchase_status";
    public static final String TRIAL_STATE = STATUS_KEY;
    /** Whether the trial was bought. */
    public static final String TRIAL_KEY = "trial_success";
    public static final String TRIAL_SUCCESS = TRIAL_KEY;
    /** Reversals made. */
    public static final String KEY_COUNTER = "reverse_count";
    public static final String KEY_REVERSE_COUNT = KEY_COUNTER;
    public static final String THREE_DAY_KEY = "three_day";
    public static final String SOURCE_KEY = "source";
    public static final String PURCHASE_SHOWN_KEY = "purchase_shown";
    public static final String KEY_DIALOG_DISABLED = "dialog_disabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    /** -1 when absent. */
    public static int getInt(String key, Context context) {
        return prefs(context).getInt(key, -1);
    }

    /** 0 when absent. */
    public static int readInt(String key, Context context) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void writeInt(String key, int value, Context context) {
        putInt(key, value, context);
    }

    public static boolean getBoolean(String key, Context context) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void save(String key, boolean value, Context context) {
        putBoolean(key, value, context);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** null when absent. */
    public static String load(String key, Context context) {
        return prefs(context).getString(key, null);
    }

    public static String readString(String key, Context context) {
        return load(key, context);
    }

    /** "" when absent. */
    public static String getString(String key, Context context) {
        return prefs(context).getString(key, "");
    }
}
