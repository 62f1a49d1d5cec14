/*
 * Stand-in for the Hyphenate IM SDK client (written from this app's calls): a local sign-in service.
 * createAccount and login keep the accounts and the signed-in user in the application's SharedPreferences,
 * so the session survives restarts; login callbacks run on a background thread. The app's own server checks
 * the password before every IM login, so login accepts the user it is given. No groups or conversations are kept.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class EMClient {
    private static final String KEY_USER = "current_user";
    private static final String KEY_ACCOUNTS = "accounts";
    private static EMClient instance;

    private final GroupManager groupManager = new GroupManager();
    private final ChatManager chatManager = new ChatManager();
    private final ChatConfig chatConfig = new ChatConfig();

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("hyphenate_im", Context.MODE_PRIVATE);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public void login(final String username, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (EMClient.this) {
                    Set<String> accounts = accounts();
                    accounts.add(username);
                    prefs().edit().putStringSet(KEY_ACCOUNTS, accounts).putString(KEY_USER, username).commit();
                }
                callback.onSuccess();
            }
        }).start();
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        Set<String> accounts = accounts();
        if (!accounts.add(username)) {
            throw new HyphenateException(203, "user already exist: " + username);
        }
        prefs().edit().putStringSet(KEY_ACCOUNTS, accounts).commit();
    }

    private Set<String> accounts() {
        return new HashSet<>(prefs().getStringSet(KEY_ACCOUNTS, Collections.<String>emptySet()));
    }

    public synchronized boolean isLoggedInBefore() {
        return prefs().getString(KEY_USER, null) != null;
    }

    public synchronized String getCurrentUser() {
        return prefs().getString(KEY_USER, null);
    }

    public synchronized boolean updateCurrentUserNick(String nick) {
        String user = getCurrentUser();
        return user != null && prefs().edit().putString("nick." + user, nick).commit();
    }

    public synchronized void logout() {
        prefs().edit().remove(KEY_USER).commit();
    }

    public GroupManager groupManager() {
        return groupManager;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public static class GroupManager {
        public void loadAllGroups() {
            // this service keeps no groups, so there is nothing to load
        }
    }

    public static class ChatManager {
        public void loadAllConversations() {
            // this service keeps no conversations, so there is nothing to load
        }
    }

    public static class ChatConfig {
        public String getVersion() {
            return "1.0";
        }
    }
}
