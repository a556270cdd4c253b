/*
 * Posts a JSON string to one of two backend endpoints and turns the reply into game actions
 * through IAPJni. httpSubmit checks connectivity, picks the complaint endpoint for the "feedback"
 * key and the award endpoint for any other key, adds the key as the act query parameter, and sends
 * the body as UTF-8. The call blocks while the request runs. Only a 200 reply reaches parseResult;
 * any other status or IO failure shows the network-failure tip.
 */
package org.cocos2dx.cpp;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpSend {
	private static final String url = "http://app.gamebackend.example:9448/act/award.php";
	private static final String ts_url = "http://app.gamebackend.example:9448/complain/index.php";
	/**
	 * keyName must not be null, since equals is called on it directly; actType is only passed on
	 * to parseResult.
	 */
	public void httpSubmit (String actType,String keyName,String jsonStr) {
		
		if(!IAPUtil.isNetworkAvailable())
		{
			IAPJni.showToast("网络连接失败");
			return;
		}
		Log.e(keyName,jsonStr);	
		String httpUrl;
		if(keyName.equals("feedback"))
		{
			httpUrl = ts_url + "?act=" + keyName;
		}
		else
		{
			httpUrl = url + "?act=" + keyName;
		}
		Log.e("httpSubmit-url",httpUrl);
		Log.e("httpSubmit-param",jsonStr);	
		HttpPost httpRequest	=	new HttpPost(httpUrl);
		httpRequest.addHeader("charset", "UTF-8");
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			httpRequest.setEntity(new StringEntity(jsonStr, "UTF-8"));
		    HttpResponse httpResponse;
		    
            httpResponse = client.execute(httpRequest);
            
            if(httpResponse.getStatusLine().getStatusCode() == 200)
            {
            	String strResult = EntityUtils.toString(httpResponse.getEntity());
            	Log.e("httpSubmit-result",strResult);
            	parseResult(actType,keyName,strResult);
            }
            else
            {
            	networkError();
            }
		}
		catch (UnsupportedEncodingException e)
		{
			networkError();
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			networkError();
			e.printStackTrace();
		}
		finally
		{
			// Each call builds its own DefaultHttpClient, so shutting its connection manager here
			// releases that call's connections whether the request succeeded or threw.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Only the "status" and "getCode" keys lead to any action; other keys parse the reply and
	 * stop. Any exception, including bad JSON or a non-numeric status, is printed and no tip is
	 * shown.
	 */
	public  void parseResult(String actType,String keyName,String result)
	{
		try {
			JSONObject json = new JSONObject(result);
			if(keyName.equals("status"))
			{
				boolean enabled = json.getBoolean("ActivityEnabled"); 
				if(actType.equals("DuiHuan"))
				{
					IAPJni.setRedeemCodeStatus(enabled?1:0);
				}
			}
			if(keyName.equals("getCode"))
			{
				// The status arrives as a string and is parsed here, so a non-numeric value throws
				// and falls to the catch below.
				int stat = Integer.valueOf( json.getString("status") );
				if(stat == 1)
				{
					String code =  json.getString("code");
					String note =  json.getString("note");
					if(code != null && code.length() > 0)
					{
						Log.e("httpSubmit-awardCode:",code);
						// The code lists entries split by '|', each being "combined,count". For
						// example, "23,5|41,2" becomes the param "2,3,5|4,1,2".
						String[] arr = code.split("\\|");
						String param = "";
						if(arr.length > 0)
						{
							int type = 0;
							int id = 0;
							int num = 0;
							for(int j=0;j<arr.length;j++)
							{
								Log.e("httpSubmit-awardInfo:",arr[j]);
								String[] awardInfo = arr[j].split(",");
								if(awardInfo.length == 2)
								{
									// The first field packs type and id as type*10+id, so 23 gives
									// type 2 and id 3; the id is a single digit by this encoding.
									type = Integer.parseInt(awardInfo[0]) / 10;
									id = Integer.parseInt(awardInfo[0]) % 10;
									num = Integer.parseInt(awardInfo[1]);
									param += type + "," + id + "," + num;
									
									if(j < arr.length-1)
									{
										param += "|";
									}
									Log.e("httpSubmit-sendAward:",param);
								}
							}
						}							
						
						IAPJni.showTips("您兑换了" + note);
						// Message 30001 carries the rebuilt award string to IAPJni's handler after
						// the redeemed note is shown to the player.
						Message statMsg = IAPJni.getIAPHandler().obtainMessage(30001);
						statMsg.obj = param;
						IAPJni.getIAPHandler().sendMessage(statMsg);
					}
				}
				else
				{
					IAPJni.showTips("兑换码无效，请重新输入！");
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	private void networkError()
	{
		IAPJni.showTips("网络连接失败");
	}
	
}
