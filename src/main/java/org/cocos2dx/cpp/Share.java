/*
 * Wraps one UMShareAPI instance for third-party login and sharing. authLogin starts OAuth, and on
 * success umAuthListener stores the openid. It then calls getUserInfo, and umDataListener passes
 * openId, nickname and avatar URL to IAPJni.loginSuccess, so openId must be set before the profile
 * arrives. delAuthLogin revokes a login and reports the outcome in toasts. shareInfo opens a share
 * board and reports success back through IAPJni.shareSuccess.
 */
package org.cocos2dx.cpp;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.torvidex.RoundTheWorldAnd.qq.R;

import java.util.Map;

public class Share {
	private UMShareAPI mShareAPI = null;
	/**
	 * Holds the last openid received from authorization; it stays empty until one arrives and is
	 * kept across later logins that lack the key.
	 */
	private String openId = "";
	/**
	 * Platforms offered on the share board opened by shareInfo, shown in this order.
	 */
	private final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
			SHARE_MEDIA.QQ,
			SHARE_MEDIA.QZONE,
			SHARE_MEDIA.SINA
	};

	public Share(UMShareAPI mShare){
		mShareAPI = mShare;
	}

	public String getOpenId(){
		return openId;
	}

	/**
	 * Platform ids map as 1 to Sina, 2 to WeChat and 3 to QQ; any other id passes a null platform
	 * to doOauthVerify.
	 */
	public void authLogin(int platformId){
		SHARE_MEDIA platform = null;
		switch(platformId){
		case 1:
			platform = SHARE_MEDIA.SINA;
			break;
		case 2:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case 3:
			platform = SHARE_MEDIA.QQ;
			break;
		}
		mShareAPI.doOauthVerify(IAPJni.getAppActivity(), platform, umAuthListener);
	}

	//授权
	private UMAuthListener umAuthListener = new UMAuthListener() {
		// Logs each returned pair until the "openid" key is found, then stops. The profile request
		// follows only after that key has been stored.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			for (String key : data.keySet()) {
				System.out.format("QQLoginData:%s=%s%n", key, data.get(key));
				if(key.equals("openid")){
					openId = data.get(key);
					break;
				}
			}
			getUserInfo(platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(IAPJni.getContext(), "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(IAPJni.getContext(), "授权被取消", Toast.LENGTH_SHORT).show();
		}
	};

	private UMAuthListener umdelAuthListener = new UMAuthListener() {

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(IAPJni.getContext(), "delete Authorize succeed", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(IAPJni.getContext(), "delete Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(IAPJni.getContext(), "delete Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Uses the same id-to-platform mapping as authLogin, but asks the API to delete the stored
	 * authorization.
	 */
	public void delAuthLogin(int platformId){
		SHARE_MEDIA platform = null;
		switch(platformId){
		case 1:
			platform = SHARE_MEDIA.SINA;
			break;
		case 2:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case 3:
			platform = SHARE_MEDIA.QQ;
			break;
		}
		mShareAPI.deleteOauth(IAPJni.getAppActivity(), platform, umdelAuthListener);
	}

	/**
	 * Second login step, run only from umAuthListener after authorization completes; the result
	 * arrives in umDataListener.
	 */
	private void getUserInfo(SHARE_MEDIA platform){
		Log.e("getUserInfo:","getUserInfo");
		mShareAPI.getPlatformInfo(IAPJni.getAppActivity(), platform, umDataListener);
	}
	//获取UMData
	private UMAuthListener umDataListener = new UMAuthListener() {
		// Scans every key; a missing "screen_name" or "profile_image_url" leaves an empty string.
		// For example, data holding only screen_name=Tom sends openId, "Tom" and "" to
		// loginSuccess.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			String nickName = "";
			String headUrl = "";
			for (String key : data.keySet()) {
				if(key.equals("screen_name")){
					nickName = data.get(key);
				}
				if(key.equals("profile_image_url")){
					headUrl = data.get(key);
				}
			}
			System.out.format("QQUSERINFO:%s=%s%n", nickName, headUrl);
			IAPJni.loginSuccess(openId, nickName, headUrl);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {

		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {

		}
	};


	/**
	 * Decodes the app icon anew on each call and attaches it with the text. The link carries the
	 * channel id and the open id from IAPJni.getOpenId(), not this class's openId field.
	 */
	public void shareInfo(String shareTitle){
		try {
			UMImage image = new UMImage(IAPJni.getContext(), BitmapFactory.decodeResource(IAPJni.getAppActivity().getResources(), R.drawable.icon));
			new ShareAction(IAPJni.getAppActivity()).setDisplayList(displaylist)
					.withText(shareTitle)
					.withMedia(image)
					.withTargetUrl("http://share.example?cid=" + TelephoneUtils.getChannelID(IAPJni.getAppActivity(), "channelId")
							+ "&openId=" + IAPJni.getOpenId())
					.setCallback(umShareListener)
					.open();
		}catch (Exception e){

		}
	}

	/**
	 * On success, shows a toast naming the platform and then tells the native side through
	 * IAPJni.shareSuccess; failure and cancel only show a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			//分享成功的回调
			Toast.makeText(IAPJni.getContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			IAPJni.shareSuccess();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			//分享失败的回调
			Toast.makeText(IAPJni.getContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			//分享取消的回调
			Toast.makeText(IAPJni.getContext(),platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			new ShareAction(IAPJni.getAppActivity())
					.setPlatform(share_media)
					.setCallback(umShareListener)
					.withText("多平台分享")
					.share();
		}
	};
}
