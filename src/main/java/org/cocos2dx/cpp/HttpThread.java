/*
 * Carries the fields for one backend request, set through the setters before run. On run it builds
 * a JSON body and passes it to the HttpSend returned by IAPJni.getHttp(). Every body holds device
 * identifiers, version code, activity type, a fixed userType of 2 and the channel id. The key then
 * adds its own fields: AwardID for getAward, award and contact fields for exchange, awardCode for
 * getCode, and contact plus content for feedback. Any exception is printed and the request is
 * dropped.
 */
package org.cocos2dx.cpp;

import org.json.JSONObject;

public class HttpThread implements java.lang.Runnable {
	private String _key;
	private int _awardId;
	private String _phoneNum;
	private String _userName;
	private String _address;
	private String _awardCode;
	private String _actType;
	private String _content;
	public void setKey(String k)
	{
		_key = k;
	}
	public void setAwardId(int i)
	{
		_awardId = i;
	}
	public void setPhoneNum(String v)
	{
		_phoneNum = v;
	}
	public void setUserName(String v)
	{
		_userName = v;
	}
	public void setAddress(String v)
	{
		_address = v;
	}
	public void setAwardCode(String v)
	{
		_awardCode = v;
	}
	public void setActType(String v)
	{
		_actType = v;
	}
	public void setContent(String v)
	{
		_content = v;
	}
	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			json.put("IMEI", IAPUtil.getIMEI());
			json.put("IMSI", IAPUtil.getIMSI());
			json.put("MAC", IAPUtil.getLocalMacAddress());
			json.put("versionCode", IAPUtil.getVersionCode());
			json.put("ActivityType",_actType);
			json.put("userType", 2);
			String channelId = TelephoneUtils.getChannelID(IAPJni.getAppActivity(),"channelId");
			json.put("channelid",channelId);
			// A key matching none of these checks still posts, with only the common fields.
			if("getAward".equals(_key))
			{
				json.put("AwardID",_awardId);
			}
			if("exchange".equals(_key))
			{
				json.put("AwardID",_awardId);
				json.put("PhoneNum",_phoneNum);
				json.put("UserName",_userName);
				json.put("Address",_address);
			}
			if("getCode".equals(_key))
			{
				json.put("awardCode",_awardCode);
			}	
			if("feedback".equals(_key))
			{
				json.put("phone",_phoneNum);
				json.put("name",_userName);
				json.put("content",_content);
				json.put("imei",IAPUtil.getIMEI());
			}				
			IAPJni.getHttp().httpSubmit(_actType,_key, json.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
