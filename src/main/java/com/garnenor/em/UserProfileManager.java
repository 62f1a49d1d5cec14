/*
 * Reads and updates the current user's profile held in DemoDBManager, falling back to a default
 * profile whose nick is the user name. The synchronized methods and the synchronized block in
 * asyncGetCurrentUserInfo share this object's lock, so profile creation, nickname updates and
 * avatar updates do not interleave. The async methods run on new plain threads and call back on
 * those threads.
 */
package com.garnenor.em;

import android.net.Uri;

import com.garnenor.app.AppContext;
import com.garnenor.em.db.DemoDBManager;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户资料管理：昵称与头像保存在本地库，头像文件存放在应用的 files/avatar 目录
 */
public class UserProfileManager {

    public synchronized EaseUser getCurrentUserInfo() {
        String username = EMHelper.getInstance().getCurrentUserName();
        EaseUser user = DemoDBManager.getInstance().getContact(username);
        // A missing row yields an unsaved default user; it is stored only by the save paths below.
        if (user == null) {
            user = new EaseUser(username);
            user.setNick(username);
        }
        return user;
    }

    /**
     * 当前用户首次登录时建立其资料（昵称为用户名）
     */
    public void asyncGetCurrentUserInfo() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (UserProfileManager.this) {
                    EaseUser user = getCurrentUserInfo();
                    // Re-checking the database inside the lock means the default row is written
                    // once, even when several calls race.
                    if (DemoDBManager.getInstance().getContact(user.getUsername()) == null) {
                        DemoDBManager.getInstance().saveContact(user);
                    }
                }
            }
        }).start();
    }

    public void asyncGetUserInfo(final String username, final EMValueCallBack<EaseUser> callback) {
        new Thread(new Runnable() {
            public void run() {
                // The callback runs on this background thread, and receives null for an unknown
                // user other than the current one.
                if (username.equals(EMHelper.getInstance().getCurrentUserName())) {
                    callback.onSuccess(getCurrentUserInfo());
                } else {
                    callback.onSuccess(DemoDBManager.getInstance().getContact(username));
                }
            }
        }).start();
    }

    public synchronized boolean updateCurrentUserNickName(String nickName) {
        // The local row changes only after the server accepts the nickname.
        if (!EMClient.getInstance().updateCurrentUserNick(nickName)) {
            return false;
        }
        EaseUser user = getCurrentUserInfo();
        user.setNick(nickName);
        DemoDBManager.getInstance().saveContact(user);
        return true;
    }

    /**
     * 保存头像并返回其地址（file:// URI）；失败返回 null
     */
    public synchronized String uploadUserAvatar(byte[] data) {
        EaseUser user = getCurrentUserInfo();
        File dir = new File(AppContext.getInstance().getFilesDir(), "avatar");
        // The timestamp suffix gives each save a new file name, so the stored URI changes with
        // every upload.
        File file = new File(dir, user.getUsername() + "_" + System.currentTimeMillis());
        try {
            // If the folder cannot be created, opening the stream throws, and the method returns
            // null without touching the profile.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                // The stream is closed even when the write fails.
                out.close();
            }
        } catch (IOException e) {
            return null;
        }
        String url = Uri.fromFile(file).toString();
        user.setAvatar(url);
        DemoDBManager.getInstance().saveContact(user);
        return url;
    }
}
