// Stand-in for the 360 game-center SDK's callback type (the SDK itself is not rebuilt).
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	public void onFinished(String data);
}
