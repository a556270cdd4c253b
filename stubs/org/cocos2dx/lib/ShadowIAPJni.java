// Stand-in for the game's native side (the C++ half of the JNI bridge): a Robolectric shadow that
// answers IAPJni's native methods by recording and printing each call with its arguments.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.cpp.IAPJni;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IAPJni.class)
public class ShadowIAPJni {

	/** Every call that reached the game, as name(arg, arg, ...), in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		String args0 = Arrays.toString(args);
		String call = name + "(" + args0.substring(1, args0.length() - 1) + ")";
		calls.add(call);
		System.out.println("native: " + call);
	}

	@Implementation
	protected static void payResult(int payCode, int result) {
		record("payResult", payCode, result);
	}

	@Implementation
	protected static void sendCDKeyAward(String awards) {
		record("sendCDKeyAward", awards);
	}

	@Implementation
	protected static void sendDuihuanPackage(int type, int num) {
		record("sendDuihuanPackage", type, num);
	}

	@Implementation
	protected static void setRedeemCodeStatus(int status) {
		record("setRedeemCodeStatus", status);
	}

	@Implementation
	protected static void loginSuccess(String openId, String nickName, String headUrl) {
		record("loginSuccess", openId, nickName, headUrl);
	}

	@Implementation
	protected static void shareSuccess() {
		record("shareSuccess");
	}
}
