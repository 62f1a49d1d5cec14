/*
 * ContentObserver that, on each SMS provider change, reads the newest inbox message, runs sender
 * and body through an SmsFilter and forwards any non-null result to the callback.
 */
package com.garnenor.app.observer.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 短信监听：收件箱变化时读取最新一条短信，经过滤后在主线程把结果交给回调
 */
public class SmsObserver extends ContentObserver {

	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");

	private final Context context;
	private final SmsResponseCallback callback;
	private final SmsFilter filter;

	public SmsObserver(Context context, SmsResponseCallback callback, SmsFilter filter) {
		// Using the main looper makes onChange, and therefore the callback, run on the UI thread.
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		this.callback = callback;
		this.filter = filter;
	}

	public void registerSMSObserver() {
		// true also watches descendant URIs such as the inbox, so one incoming message may trigger
		// onChange more than once.
		context.getContentResolver().registerContentObserver(SMS_URI, true, this);
	}

	public void unregisterSMSObserver() {
		context.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		String address = null;
		String body = null;
		Cursor cursor = null;
		try {
			// Sorted by date descending so the first row is the newest message.
			cursor = context.getContentResolver().query(SMS_INBOX_URI,
					new String[]{"address", "body"}, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				address = cursor.getString(0);
				body = cursor.getString(1);
			}
		} catch (SecurityException e) {
			// Without SMS read permission the query throws SecurityException; address and body
			// stay null and the filter sees nulls.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String result = filter.filter(address, body);
		if (result != null) {
			callback.onCallbackSmsContent(result);
		}
	}
}
