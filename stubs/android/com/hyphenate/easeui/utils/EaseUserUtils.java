/*
 * Stand-in for the EaseUI library of the Hyphenate IM SDK (written from this app's calls): user profiles come
 * from the provider the app registers; without one, or for an unknown user, getUserInfo returns null.
 */
package com.hyphenate.easeui.utils;

import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    private static EaseUserProfileProvider provider;

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    public static void setUserProfileProvider(EaseUserProfileProvider profileProvider) {
        provider = profileProvider;
    }

    public static EaseUser getUserInfo(String username) {
        return provider == null || username == null ? null : provider.getUser(username);
    }

    public static void setUserNick(String username, TextView textView) {
        if (textView != null) {
            EaseUser user = getUserInfo(username);
            textView.setText(user != null && user.getNick() != null ? user.getNick() : username);
        }
    }
}
