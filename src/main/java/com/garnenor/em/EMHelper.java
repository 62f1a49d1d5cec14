/*
 * Lazily created singleton that covers the chat login state, the stored current user name and user
 * profiles. Its constructor registers a profile provider with EaseUserUtils. Lookups for the
 * current user then go through UserProfileManager, and all other names go to the local
 * DemoDBManager table. logout signs out of EMClient, clears the stored name and closes the
 * database, which reopens on the next access.
 */
package com.garnenor.em;

import android.preference.PreferenceManager;

import com.garnenor.app.AppContext;
import com.garnenor.em.db.DemoDBManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

/**
 * IM 帮助类：登录状态、当前用户名、用户资料（当前用户由 UserProfileManager 提供，其他用户来自本地库）
 */
public class EMHelper {
    private static final String KEY_USERNAME = "garnenor.em.username";
    private static EMHelper instance;

    private UserProfileManager userProManager;

    private EMHelper() {
        EaseUserUtils.setUserProfileProvider(new EaseUserUtils.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                // Other names come straight from the database, and the result is null when no row
                // exists.
                if (username.equals(getCurrentUserName())) {
                    return getUserProfileManager().getCurrentUserInfo();
                }
                return DemoDBManager.getInstance().getContact(username);
            }
        });
    }

    public static synchronized EMHelper getInstance() {
        if (instance == null) {
            instance = new EMHelper();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void setCurrentUserName(String username) {
        // commit writes synchronously, so the name can be read back right away. A null name
        // removes the key, and getCurrentUserName then returns null.
        PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).edit()
                .putString(KEY_USERNAME, username).commit();
    }

    public String getCurrentUserName() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getInstance()).getString(KEY_USERNAME, null);
    }

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProManager == null) {
            userProManager = new UserProfileManager();
        }
        return userProManager;
    }

    public void saveContact(EaseUser user) {
        DemoDBManager.getInstance().saveContact(user);
    }

    public void logout() {
        EMClient.getInstance().logout();
        setCurrentUserName(null);
        DemoDBManager.getInstance().closeDB();
    }
}
