package com.garnenor.app.observer.sms;

/**
 * 短息检测成功后的回调，即通过短信自动填写验证码时,需要该回调把验证码传给控件去识别
 * 
 */
public interface SmsResponseCallback {
	/**
	 * 短息检测成功后，通过该方法把从短息内容中提取出来的数据传回给控件
	 * 
	 * @param filterSmsContent
	 *            过滤后的短息内容，即就是我们想要获取的验证码
	 */
	void onCallbackSmsContent(String filterSmsContent);
}
