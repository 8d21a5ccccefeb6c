/*
 * Reads and writes a fixed set of scalar app flags and timestamps in the default SharedPreferences
 * file for a given Context. Each getter returns a built-in default when the key has never been
 * written. Each setter opens an Editor, puts one value and commits it. No state is held between
 * calls, so any pair of calls may run in any order.
 */
package com.veltalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class MyPreferences {
    /**
     * Preference key names. Changing one orphans the value already stored under the old name, and
     * the matching getter then returns its default.
     */
    private static String KEY_AD_PREF = "AdPref";
    private static String KEY_TIME_AD = "TimeAd";
    private static String KEY_HOUSE_TIME = "HouseTime";
    private static String KEY_HOUSE_STR = "HouseStr";
    private static String KEY_DIALOG_TIME = "DialogTime";
    private static String KEY_DOWNLOADED = "Downloaded";
    private static String KEY_LAST_NOTIF = "LastNotif";
    private static String KEY_CANT_NOTIF = "CantNotif";
    private static String KEY_INTERVAL_NOTIF = "IntervalNotif";
    private static String KEY_UPDATE_CHECKED = "UpdateChecked";



    /**
     * Falls back to AdLoader.AD_DEFAULT when nothing has been stored yet.
     */
    public static String getAdPref(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(KEY_AD_PREF, AdLoader.AD_DEFAULT);
    }

    /**
     * Overwrites any earlier value. A null ad is stored as-is by putString.
     */
    public static void setAdPref(Context ctx,String ad) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putString(KEY_AD_PREF, ad);
        // commit() writes synchronously and returns whether the write succeeded; that boolean is
        // dropped here and in every other setter.
        prefsEd.commit();
    }

    public static String getHouseStr(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Empty string when never set.
        return prefs.getString(KEY_HOUSE_STR, "");
    }

    public static void setHouseStr(Context ctx,String str) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putString(KEY_HOUSE_STR, str);
        prefsEd.commit();
    }

    /**
     * This and the other long getters return 0 when the key is absent, so 0 is the value callers
     * see before the first setter call.
     */
    public static long getHouseTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(KEY_HOUSE_TIME, 0);
    }

    public static void setHouseTime(Context ctx,long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putLong(KEY_HOUSE_TIME, time);
        prefsEd.commit();
    }

    public static long getDialogTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(KEY_DIALOG_TIME, 0);
    }

    public static void setDialogTime(Context ctx,long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putLong(KEY_DIALOG_TIME, time);
        prefsEd.commit();
    }

    public static long getAdTime(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(KEY_TIME_AD, 0);
    }

    public static void setAdTime(Context ctx,long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putLong(KEY_TIME_AD, time);
        prefsEd.commit();
    }

    /**
     * False until setDownloaded(ctx, true) has been committed.
     */
    public static boolean getDownloaded(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(KEY_DOWNLOADED, false);
    }

    public static void setDownloaded(Context ctx,boolean downloaded) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putBoolean(KEY_DOWNLOADED, downloaded);
        prefsEd.commit();
    }

    public static long getLastNotif(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(KEY_LAST_NOTIF, 0);
    }

    public static void setLastNotif(Context ctx,long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putLong(KEY_LAST_NOTIF, time);
        prefsEd.commit();
    }

    /**
     * Plain int store. Each read or increment is a separate get and set pair with no locking
     * between them.
     */
    public static int getCantNotif(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getInt(KEY_CANT_NOTIF, 0);
    }

    public static void setCantNotif(Context ctx,int cant) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putInt(KEY_CANT_NOTIF, cant);
        prefsEd.commit();
    }

    public static int getIntervalNotif(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Defaults to 480 when no interval has been stored.
        return prefs.getInt(KEY_INTERVAL_NOTIF, 480);
    }

    public static void setIntervalNotif(Context ctx,int interval) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putInt(KEY_INTERVAL_NOTIF, interval);
        prefsEd.commit();
    }

    /**
     * Returns 0 until setUpdateChecked has been called.
     */
    public static long getUpdateChecked(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getLong(KEY_UPDATE_CHECKED, 0);
    }

    public static void setUpdateChecked(Context ctx,long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        Editor prefsEd = prefs.edit();
        prefsEd.putLong(KEY_UPDATE_CHECKED, time);
        prefsEd.commit();
    }


}
