/*
 * Wraps the StatService analytics library. The constructor starts the service and records whether
 * it started, and each public method does nothing, or returns an empty id, when it did not.
 * reportData takes a JSON string whose "data" object names an api. It copies that api's fields
 * into a Properties bag along with the user id, the analytics id from getMid and the app version
 * name, then sends the bag as one custom key-value event named per api. An unknown api sends
 * nothing. A missing field throws JSONException, which is printed, so the whole event is dropped.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Mta
{
	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private boolean isInit=false;
	
 	public Mta() {
		isInit = StatService.startStatService(IAPJni.getContext());
	}
	
	public String getMid() {
		if(isInit){
			return StatConfig.getMid(IAPJni.getContext());
		}
		return "";
	}

	public void reportData(String param) {
		if(isInit){
			try {
				// Expects input shaped like {"data":{"api":"…", …}}; anything outside "data" is
				// ignored.
				JSONObject jsobject =  new JSONObject(param).getJSONObject("data");
				String api=jsobject.getString("api");
				Log.e("reportData-api",api);
				Properties prop = new Properties();	
				if(api.equals("passLog")){	
					
					prop.setProperty("userId", jsobject.getString("userId"));
					// getMid re-checks isInit, which is already true on this path, so this is the
					// analytics library's id.
					prop.setProperty("deviceId",this.getMid());
					prop.setProperty("version",IAPUtil.getVersionName());
					
					prop.setProperty("mapId", jsobject.getString("mapId"));
					prop.setProperty("stepNum", jsobject.getString("stepNum"));
					prop.setProperty("score",jsobject.getString("score"));
					prop.setProperty("starsNum", jsobject.getString("starsNum"));
					prop.setProperty("startTime", jsobject.getString("startTime"));
					prop.setProperty("endTime",jsobject.getString("endTime"));
					// Each prop keeps its own key behind a "props_" prefix, e.g. key "3" becomes
					// "props_3".
					JSONObject obj=jsobject.getJSONObject("propsInfo");

					Iterator<?> it = obj.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						String v=obj.getString(key);
						prop.setProperty("props_"+key, v);
					}
					obj=jsobject.getJSONObject("targetInfo");
					it = obj.keys();
					// Target entries are renamed by position as target_1, target_2 and so on, and
					// their original keys are dropped. The numbering follows the order of
					// obj.keys().
					int i=1;
					while (it.hasNext()) {
						String key = (String) it.next();
						String v=obj.getString(key);
						prop.setProperty("target_"+ String.valueOf(i), v);
						i++;
					}
					reportPassLog(prop);
				}else if(api.equals("goldIncomeLog")){
					prop.setProperty("userId", jsobject.getString("userId"));
					prop.setProperty("deviceId",this.getMid());
					prop.setProperty("version",IAPUtil.getVersionName());
					
					prop.setProperty("addCnt", jsobject.getString("addCnt"));
					prop.setProperty("nowCnt", jsobject.getString("nowCnt"));
					prop.setProperty("addTime",jsobject.getString("addTime"));
					reportGoldIncomeLog(prop);
				}else if(api.equals("goldCostLog")){
					prop.setProperty("userId", jsobject.getString("userId"));
					prop.setProperty("deviceId",this.getMid());
					prop.setProperty("version",IAPUtil.getVersionName());
					
					prop.setProperty("subCnt", jsobject.getString("subCnt"));
					prop.setProperty("nowCnt", jsobject.getString("nowCnt"));
					prop.setProperty("costTime",jsobject.getString("costTime"));
					reportGoldCostLog(prop);
				}else if(api.equals("buyGoodsLog")){
					prop.setProperty("userId", jsobject.getString("userId"));
					prop.setProperty("deviceId",this.getMid());
					prop.setProperty("version",IAPUtil.getVersionName());
					
					prop.setProperty("goodsId", jsobject.getString("goodsId"));
					prop.setProperty("buyNum", jsobject.getString("buyNum"));
					prop.setProperty("payPrice",jsobject.getString("payPrice"));
					prop.setProperty("buyTime",jsobject.getString("buyTime"));
					reportBuyGoodsLog(prop);
				}else if(api.equals("openSceneLog")){
					prop.setProperty("userId", jsobject.getString("userId"));
					prop.setProperty("deviceId",this.getMid());
					prop.setProperty("version",IAPUtil.getVersionName());
					
					prop.setProperty("sceneId", jsobject.getString("sceneId"));
					prop.setProperty("openTime", jsobject.getString("openTime"));
					reportSceneOpenLog(prop);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * These reporters differ only in the event name passed to trackCustomKVEvent.
	 */
	private void reportPassLog(Properties prop) {
		StatService.trackCustomKVEvent(IAPJni.getContext(), "passEvent", prop);
	}

	private void reportBuyGoodsLog(Properties prop) {
		StatService.trackCustomKVEvent(IAPJni.getContext(), "buyGoodsEvent", prop);
	}
	
	private void reportGoldIncomeLog(Properties prop) {
		StatService.trackCustomKVEvent(IAPJni.getContext(), "goldIncomeEvent", prop);
	}	
	
	private void reportGoldCostLog(Properties prop) {
		StatService.trackCustomKVEvent(IAPJni.getContext(), "goldCostEvent", prop);
	}
	
	private void reportSceneOpenLog(Properties prop) {
		StatService.trackCustomKVEvent(IAPJni.getContext(), "sceneOpenEvent", prop);
	}
}
