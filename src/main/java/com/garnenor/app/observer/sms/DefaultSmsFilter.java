/*
 * Returns the message content unchanged and ignores the sender address.
 */
package com.garnenor.app.observer.sms;

/**
 * 默认的，不做任何过滤，直接返回短信内容
 * 
 */

public class DefaultSmsFilter implements SmsFilter {

	@Override
	public String filter(String smsAddress, String smsContent) {
		return smsContent;
	}

}
