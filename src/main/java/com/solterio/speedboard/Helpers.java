/*
 * Static helpers that fetch a URL, format a speed and label the active network, with no shared
 * state. GetLength and Get each open a new HttpURLConnection with 10-second connect and read
 * timeouts and disconnect it in a finally block. GetLength reads the whole body through getBytes
 * and returns its size, while Get joins the body's lines into one string. FormatSpeed turns a KB/s
 * figure into Kbps or Mbps text, and GetCurrentNetworkType maps the active connection to a short
 * label.
 */
package com.solterio.speedboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class Helpers { 
	/**
	 * Reads in 1024-byte chunks until read returns -1, so the whole body is held in memory and the
	 * array length equals the number of bytes received. The stream is not closed here.
	 */
	private static byte[] getBytes(InputStream is) throws IOException {   
		ByteArrayOutputStream bos = new ByteArrayOutputStream();   
	     
		byte[] buf = new byte[1024];    
	    
		while (true) {   
	        int len = is.read(buf, 0, buf.length);   
	        if (len == -1) {   
	            break;   
	        }   
	           
	        bos.write(buf, 0, len);   
		} 
	    
		return bos.toByteArray();        
	}

	/**
	 * Returns -1 when the response code is not 200, for example a 404, and 0 for an empty 200
	 * body. Connection and read failures, including timeouts, propagate as IOException.
	 */
	public static int GetLength(String path) throws IOException{ 
		int leng = -1;  
	    URL url = new URL(path);  
	    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();  
	    // Connecting, and each wait for data while reading, are limited to 10 seconds.
	    urlConn.setConnectTimeout(10*1000);  
	    urlConn.setReadTimeout(10*1000);  
	    urlConn.connect();  
	    try {
	        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
	            // The size is counted from the bytes actually read, not from a header, so the call
	            // lasts as long as the full download.
	            leng = getBytes(urlConn.getInputStream()).length;
	        }  
	    } finally {
	        urlConn.disconnect();// 断开连接  
	    }
	    return leng;
	}
		  
	/** 
	* 发送GET请求，获取服务端返回的数据 
	* @throws IOException 
	* @throws MalformedURLException 
	*/ 
	public static String Get(String path) throws IOException{ 
	    // Starting from "" means a non-200 response returns an empty string rather than null.
	    String result = "";  
	    URL url = new URL(path);  
	    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection(); 
	    urlConn.setConnectTimeout(10*1000);  
	    urlConn.setReadTimeout(10*1000);  
	    urlConn.connect();  
	    try {
	        if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
	            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));  
	            String line;  
	            while ((line = reader.readLine()) != null) {  
	                // readLine strips line terminators and lines are joined directly, so the
	                // result contains no line breaks.
	                result += line;  
	            }  
	        }  
	    } finally {
	        urlConn.disconnect();// 断开连接  
	    }
	    return result;
	}
	
	/**
	 * 格式化速度显示
	 */
    public static String FormatSpeed(double speed)
    {
    	DecimalFormat df = new DecimalFormat();
    	// The input is taken as KB/s, and multiplying by 8 gives kilobits. For example, 100 KB/s
    	// gives "800.0 Kbps", and 2048 KB/s gives 16384 Kbps, then 16384 / 1024 = "16.0 Mbps".
    	double speedbps = speed*8; //speedbps是Kbps为单位
    	// The test uses the KB/s input, not the converted value, so exactly 1024 KB/s stays in
    	// Kbps as "8192.0 Kbps".
    	if(speed>1024) //1M
    	{
    		speedbps = speedbps/1024;
    		df.applyPattern("0.0 Mbps");
    	}else
    	{
    		df.applyPattern("0.0 Kbps");
    	}
    	return df.format(speedbps);
    }
    
    //获取当前网络模式
	public static String GetCurrentNetworkType(Context context)
	{
		ConnectivityManager connectMgr = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, which yields the default label.
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		
		String networkType= "无";
		if(info == null){
			return networkType;
		}
		
		int nType = info.getType();
		if(nType == ConnectivityManager.TYPE_MOBILE){
			// The mobile subtype decides the label: LTE gives 4G, EDGE, GPRS and CDMA give 2G, and
			// any other subtype, unknown ones included, falls through to 3G.
			int nSubType = info.getSubtype();
			if(nSubType == TelephonyManager.NETWORK_TYPE_LTE){
				networkType = "4G";
			}else if(nSubType == TelephonyManager.NETWORK_TYPE_EDGE ||
					nSubType == TelephonyManager.NETWORK_TYPE_GPRS ||
					nSubType == TelephonyManager.NETWORK_TYPE_CDMA){
				networkType = "2G";
			}else{
				networkType = "3G";
			}
		}else if(nType == ConnectivityManager.TYPE_WIFI){
			networkType = "WiFi";
		}else{
			networkType = "其他网络";
		}
		return networkType;  
	}
}
