/*
 * SmsFilter that returns the first standalone six-digit number from messages whose sender address
 * contains the configured sender.
 */
package com.garnenor.app.observer.sms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码短信过滤：只接受发送号码包含给定号码的短信，返回其中的6位验证码
 */
public class VerificationCodeSmsFilter implements SmsFilter {

	/**
	 * The lookarounds reject digits inside longer runs: "1234567" gives no match, while
	 * "code:123456." gives 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

	private final String sender;

	public VerificationCodeSmsFilter(String sender) {
		this.sender = sender;
	}

	@Override
	public String filter(String smsAddress, String smsContent) {
		if (smsAddress == null || smsContent == null || !smsAddress.contains(sender)) {
			return null;
		}
		Matcher matcher = CODE.matcher(smsContent);
		return matcher.find() ? matcher.group() : null;
	}

}
