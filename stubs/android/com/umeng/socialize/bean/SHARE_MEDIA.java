/* Stand-in for the UMeng social SDK (written from this app's calls): the sign-in platforms. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, TENCENT
}
