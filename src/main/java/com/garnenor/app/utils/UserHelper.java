/*
 * Keeps the last logged-in user's details, a first-install flag and the server address in the
 * default SharedPreferences, with set, get and clear methods per value. Setters write
 * synchronously with commit. Clear methods overwrite the value with "" or 0 rather than removing
 * the key, so after a clear a getter returns that blank value instead of its fallback. Getters
 * treat their fallback argument in one of two ways: the account and avatar getters return it
 * outright when it is non-empty and skip storage, while the int getters and the user-ID getter use
 * it only as the default for a missing key. mapServerUrl joins the stored server address to URLs
 * built with fixed prefixes.
 */
package com.garnenor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserHelper {

    /**
     * 用于清除登录的用户
     * @param context
     * @param lastLoginUser
     */
    public static void clearLastLoginUser(Context context, String lastLoginUser) {
        // Any exception while writing is caught and dropped, so the caller gets no signal of
        // failure.
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            // This key uses a different prefix from every other key in this class, so clearing it
            // does not touch the account stored under "garnenor.user.account".
            editor.putString("laiziwenwen.login.user", "");
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * 用于获取上次登录的密码
     * @param context
     * @return
     */
    public static String getLastLoginPwd(Context context) {
        // Returns "" when no password was saved or after clearLastLoginPwd.
        String lastLoginPwd = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "garnenor.login.pwd", "");
        return lastLoginPwd;
    }

    /**
     * 用于清除登录的密码
     * @param context
     */
    public static void clearLastLoginPwd(Context context) {
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("garnenor.login.pwd", "");
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * 用于保存登录的密码
     * @param context
     * @param lastLoginPwd
     */
    public static void setLastLoginPwd(Context context, String lastLoginPwd) {
        // A null password skips the write entirely and keeps whatever was stored before; an empty
        // string is stored as given.
        if (lastLoginPwd != null) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            try {
                editor.putString("garnenor.login.pwd", lastLoginPwd);
                editor.commit();

            } catch (Exception e) {
                // Unlike the clear methods, a failure here prints the stack trace before being
                // swallowed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于清除登录的用户名
     * @param context
     */
    public static void clearLastLoginAccount(Context context) {
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("garnenor.user.account", "");
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * 用于获取上次登录的用户名
     * @param context
     * @return
     */
    public static String getLastLoginAccount(Context context, String result) {
        // When StringUtils.isEmpty reports the argument non-empty, it is returned without reading
        // storage; for example, passing "abc" returns "abc" even if another account is saved.
        // Otherwise the stored account is returned, or "" if none.
        if (!StringUtils.isEmpty(result)) {
            return result;
        }
        String last_login_name = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "garnenor.user.account", "");
        return last_login_name;
    }

    /**
     * 用于保存登录的用户名
     * @param context
     * @param lastLoginAccount
     */
    public static void setLastLoginAccount(Context context, String lastLoginAccount) {
        // A null account leaves the stored one unchanged.
        if (lastLoginAccount != null) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("garnenor.user.account", lastLoginAccount);
            editor.commit();
        }
    }

    /**
     * 用于获取上次登录的用户类型
     * @param context
     * @return
     */
    public static int getLastLoginType(Context context, int result) {
        // The fallback applies only while the key has never been written. For example,
        // getLastLoginType(ctx, -1) gives -1 on a fresh install but 0 after clearLastLoginType.
        int lastLoginType = PreferenceManager
                .getDefaultSharedPreferences(context).getInt(
                        "garnenor.user.logintype", result);
        return lastLoginType;
    }

    /**
     * 用于保存登录的用户类型
     * @param context
     * @param lastLoginType
     */
    public static void setLastLoginType(Context context, int lastLoginType) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("garnenor.user.logintype", lastLoginType);
        editor.commit();
    }

    /**
     * 用于清除登录的用户类型
     * @param context
     */
    public static void clearLastLoginType(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Writes 0 instead of removing the key, so every later read sees 0 rather than the
        // caller's fallback.
        editor.putInt("garnenor.user.logintype", 0);
        editor.commit();
    }

    /**
     * 用于获取上次登录的用户角色
     * @param context
     * @return
     */
    public static int getLastLoginUserRole(Context context, int result) {
        // Same fallback rule as the login type: result is returned only while the key is absent.
        int lastLoginRole = PreferenceManager
                .getDefaultSharedPreferences(context).getInt(
                        "garnenor.user.role", result);
        return lastLoginRole;
    }

    /**
     * 用于保存登录的用户角色
     * @param context
     * @param lastLoginRole
     */
    public static void setLastLoginUserRole(Context context, int lastLoginRole) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("garnenor.user.role", lastLoginRole);
        editor.commit();
    }

    /**
     * 用于清除登录的用户角色
     * @param context
     */
    public static void clearLastLoginUserRole(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("garnenor.user.role", 0);
        editor.commit();
    }

    /**
     * 用户获取用户的UserID
     * @param context
     * @param result
     * @return
     */
    public static String getLastLoginUserID(Context context, String result) {
        // After clearLastLoginUseID the key holds "", so that is returned rather than result.
        String lastLoginUserID = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "garnenor.user.id", result);
        return lastLoginUserID;
    }

    /**
     * 用户保存用户的UserID
     * @param context
     * @param userID
     */
    public static void setLastLoginUserID(Context context, String userID) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // There is no null check here; per SharedPreferences.Editor, putting null removes the key,
        // so the getter then returns its fallback.
        editor.putString("garnenor.user.id", userID);
        editor.commit();
    }

    /**
     * 用户清除用户的UserID
     * @param context
     */
    public static void clearLastLoginUseID(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("garnenor.user.id", "");
        editor.commit();
    }

    /**
     * 用于清除登录的用户头像
     * @param context
     */
    public static void clearLastLoginAvatar(Context context) {
        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("garnenor.user.avatar", "");
            editor.commit();
        } catch (Exception e) {

        }
    }

    /**
     * 用于获取上次登录的用户头像
     * @param context
     * @return
     */
    public static String getLastLoginAvatar(Context context, String result) {
        // Same rule as getLastLoginAccount: a non-empty argument is returned without consulting
        // storage.
        if (!StringUtils.isEmpty(result)) {
            return result;
        }
        String lastLoginAvatar = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "garnenor.user.avatar", "");
        return lastLoginAvatar;
    }

    /**
     * 用于保存登录的用户头像
     * @param context
     * @param lastLoginAvatar
     */
    public static void setLastLoginAvatar(Context context, String lastLoginAvatar) {
        if (lastLoginAvatar != null) {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("garnenor.user.avatar", lastLoginAvatar);
            editor.commit();
        }
    }

    /**
     * 标示App已经安装过
     * @param context
     */
    public static void setNoFirstInstall(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                context);
        SharedPreferences.Editor editor = sp.edit();
        // Within this class only this method writes the key, and it always writes 1; any stored
        // value other than 0 counts as installed.
        editor.putInt("garnenor.user.first_install", 1);
        editor.commit();
    }

    /**
     * 用于判断是否第一次安装
     * @param context
     * @return
     */
    public static boolean isFirstInstall(Context context) {
        int fisrt = PreferenceManager.getDefaultSharedPreferences(
                context).getInt("garnenor.user.first_install", 0);
        // The key defaults to 0, so this returns true until setNoFirstInstall has committed once.
        return fisrt == 0;
    }

    /**
     * 获取用户性别
     * @param context
     * @param result
     * @return
     */
    public static int getLastLoginUserGender(Context context, int result) {
        // The fallback is used only while the gender key is absent; after
        // clearLastLoginUserGender, reads return 0.
        int lastLoginGender = PreferenceManager
                .getDefaultSharedPreferences(context).getInt(
                        "garnenor.user.gender", result);
        return lastLoginGender;
    }

    /**
     * 保存用户性别
     * @param context
     * @param lastLoginGender
     */
    public static void setLastLoginUserGender(Context context, int lastLoginGender) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("garnenor.user.gender", lastLoginGender);
        editor.commit();
    }

    /**
     * 清除用户性别
     * @param context
     */
    public static void clearLastLoginUserGender(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("garnenor.user.gender", 0);
        editor.commit();
    }

    /**
     * 用于获取服务器地址
     * @param context
     * @return
     */
    public static String getServerAddress(Context context) {
        // With nothing saved, the default equals the first prefix that mapServerUrl rewrites, so
        // mapping a URL with that prefix gives the same URL back.
        String serverAddress = PreferenceManager
                .getDefaultSharedPreferences(context).getString(
                        "garnenor.server.address", "https://203.0.113.10:8443");
        return serverAddress;
    }

    /**
     * 用于保存服务器地址
     * @param context
     * @param serverAddress
     */
    public static void setServerAddress(Context context, String serverAddress) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as given; mapServerUrl appends the path directly to it, so an address ending in
        // "/" produces a doubled slash when paths begin with "/".
        editor.putString("garnenor.server.address", serverAddress);
        editor.commit();
    }

    /**
     * 把代码中写定的服务器地址换成设置的服务器地址
     * @param context
     * @param url
     * @return
     */
    public static String mapServerUrl(Context context, String url) {
        String serverAddress = getServerAddress(context);
        // Prefixes are tried in order, and only the first match is replaced; a URL matching none
        // comes back as given. For example, with stored address S, the third prefix followed by
        // "/q/list" becomes S + "/q/list".
        for (String coded : new String[]{"https://203.0.113.10:8443", "https://203.0.113.1:8443", "http://203.0.113.10:18886"}) {
            // url must be non-null, because startsWith on null throws NullPointerException before
            // any prefix is compared.
            if (url.startsWith(coded)) {
                return serverAddress + url.substring(coded.length());
            }
        }
        return url;
    }
}
