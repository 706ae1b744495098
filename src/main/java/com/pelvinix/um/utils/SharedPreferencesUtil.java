/*
 * Stores the logged-in user's profile and session values in two named SharedPreferences files and
 * reads them back one key at a time. Profile fields, the login flag, the account number and the
 * password go in the file named by userInfo; uuId and tokenId go in the file named by userPhone.
 * Every getter reopens its file and returns a default when the key is absent. Every setter writes
 * with commit, so the value has reached storage before the setter returns.
 */
package com.pelvinix.um.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvinix.um.data.Constants;

public final class SharedPreferencesUtil {
    /**
     * Names the preferences file that holds the profile fields, the login flag and the
     * credentials. It is taken from Constants so the file name matches the one defined there.
     */
    public static final String userInfo = Constants.userInfo;
    /**
     * Names a separate preferences file, used in this class only for uuId and tokenId. It is not
     * the key read by getUserPhone.
     */
    public static final String userPhone = Constants.userPhone;
    public static final String version = Constants.version;

    public static String getUserId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        // Returns an empty string rather than null until setUserId has stored a value. The other
        // string getters behave the same way.
        String userId = pref.getString("userId", "");
        return userId;
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userId", userId);
        // commit blocks until the write is persisted and returns a success flag, which is not read
        // here. The other setters follow the same pattern.
        editor.commit();
    }

    public static String getUserName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        String userName = pref.getString("userName", "");
        return userName;
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public static String getUserImage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        String headImage = pref.getString("headImage", "");
        return headImage;
    }

    public static void setUserImage(Context context, String headImage) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("headImage", headImage);
        editor.commit();
    }

    public static String getUserCompanyName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        String companyName = pref.getString("companyName", "");
        return companyName;
    }

    public static void setUserCompanyName(Context context, String companyName) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("companyName", companyName);
        editor.commit();
    }

    public static String getUserPhone(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        // This local variable shadows the static userPhone field. The key read is the literal
        // "userPhone" inside the userInfo file, not anything in the preferences file named by the
        // field.
        String userPhone = pref.getString("userPhone", "");
        return userPhone;
    }

    public static void setUserPhone(Context context, String userPhone) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userPhone", userPhone);
        editor.commit();
    }

    public static boolean haveLoggedIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        // Defaults to false, so fresh or cleared data counts as not logged in until
        // setLoggedIn(context, true) runs.
        boolean haveLogin = pref.getBoolean("haveLogin", false);
        return haveLogin;
    }

    public static void setLoggedIn(Context context, boolean haveLogin) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("haveLogin", haveLogin);
        // Writing false changes only this flag; nothing in this class removes the other userInfo
        // keys, so the stored profile and password remain.
        editor.commit();
    }

    public static String getAccountNumber(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        String accountNumber = pref.getString("accountNumber", "");
        return accountNumber;
    }

    public static void setAccountNumber(Context context, String accountNumber) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("accountNumber", accountNumber);
        editor.commit();
    }

    public static String getUserPsw(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        String userPsw = pref.getString("userPsw", "");
        return userPsw;
    }

    public static void setUserPsw(Context context, String userPsw) {
        SharedPreferences pref = context.getSharedPreferences(userInfo,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("userPsw", userPsw);
        editor.commit();
    }

    public static String getUuId(Context context) {
        // Opens the file named by userPhone, so uuId is kept apart from the userInfo keys. setUuId
        // writes to the same file.
        SharedPreferences pref = context.getSharedPreferences(userPhone,
                Context.MODE_APPEND);
        String uuId = pref.getString("uuId", "");
        return uuId;
    }

    public static void setUuId(Context context, String uuId) {
        SharedPreferences pref = context.getSharedPreferences(userPhone,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uuId", uuId);
        editor.commit();
    }

    public static String getTokenId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(userPhone,
                Context.MODE_APPEND);
        // Empty until setTokenId has run. Getter and setter must both use the userPhone file name,
        // or a stored token would not be found.
        String tokenId = pref.getString("tokenId", "");
        return tokenId;
    }

    public static void setTokenId(Context context, String tokenId) {
        SharedPreferences pref = context.getSharedPreferences(userPhone,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("tokenId", tokenId);
        editor.commit();
    }
}
