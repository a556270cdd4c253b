// Stand-in for umeng share's platform list (umeng's sign-in and share service is not rebuilt).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN
}
