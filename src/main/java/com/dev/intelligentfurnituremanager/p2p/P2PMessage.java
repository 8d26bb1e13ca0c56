/*
 * Static helpers for reassembling text that arrives over the peer channel: a payload counts only
 * when it is wrapped in "$finish$" markers, and the exact string "end" signals that sending has
 * finished.
 */
package com.dev.intelligentfurnituremanager.p2p;

import com.dev.intelligentfurnituremanager.util.Trace;

import java.util.List;

public class P2PMessage {
	/**
	 * 判断是否为大字段返回信息
	 */
	public static boolean checkGetWifiAbout(String strInfo){
		boolean hasMarkers = false;
    	// The length must exceed 16 so the 8-character header and footer cannot overlap;
    	// "$finish$$finish$" (length 16, empty payload) is rejected.
    	if(strInfo.length()>8*2){
    		String tempHeader = strInfo.substring(0, 8); 
    		String tempFooter = strInfo.substring(strInfo.length()-8); 
    		if(tempHeader.equals("$finish$")&&tempFooter.equals("$finish$")){
    			hasMarkers = true;
    		}
    	}
		return hasMarkers;
	}
	
	/**
	 * 合并数据
	 */
	public static String handData(List<String> msgList){
		for (int i = 0; i < msgList.size(); i++) {
			Trace.e("data",msgList.get(i));
		}
		String getStrInfo = null;
		for(int i = 0; i < msgList.size(); i++){
			int index= msgList.get(i).indexOf("$finish$");
			Trace.e(String.valueOf(index));
			if(index<0){
				continue;
			}
			String strInfo =  msgList.get(i).substring(index);
			Trace.e(strInfo);
			if(checkGetWifiAbout(strInfo)){
				// When several entries qualify, the last one wins; the result stays null if none
				// do.
				getStrInfo = strInfo.substring(8, strInfo.length()-8);
				Trace.e(getStrInfo);
			}
		}
		return getStrInfo;
	}
	/**
	 * 判断是否完成发送至手机
	 */
	public static boolean isFinsh(String msg){
		boolean isFinsh = false;
		// Only the exact string "end" returns true; the null check comes first so a null message
		// gives false instead of throwing.
		if(msg != null && !msg.equals("") && msg.equals("end")){
			isFinsh = true;
		}
		return isFinsh;
	}
}
