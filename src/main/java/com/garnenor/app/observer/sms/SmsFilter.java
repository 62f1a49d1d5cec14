package com.garnenor.app.observer.sms;

/**
 * 短信过滤接口，即在系统短息内容被回调之前，对监测到的短息内容进行过滤，筛选出我们需要的内容
 * 
 */
public interface SmsFilter {
	/**
	 * 过滤短信内容
	 * 
	 * @param smsAddress
	 *            短信地址，即要检测的短信是从哪个号码发来的
	 * @param smsContent
	 *            原始短信内容
	 * @return 过滤后的短信内容，若没有提取到短信数据，返回null值
	 */
	String filter(String smsAddress, String smsContent);
}
