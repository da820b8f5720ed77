/*
 * Process-wide registry of ThirdPartyAppInfo objects keyed by app ID. It is held in a lazily built
 * singleton over a ConcurrentHashMap, so callers on any thread can put, look up, list and remove
 * entries.
 */
package com.chinamobile.ots.proxy;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdPartyAppInfoManager {
	private static volatile ThirdPartyAppInfoManager instance = null;
	
	private ConcurrentHashMap<String,ThirdPartyAppInfo> thirdInfo = null;
	
	private ThirdPartyAppInfoManager(){
		this.thirdInfo = new ConcurrentHashMap<String, ThirdPartyAppInfo>();
	}
	
	public static ThirdPartyAppInfoManager getInstance(){
		if(instance==null){
			synchronized (ThirdPartyAppInfoManager.class) {
				if(instance==null){
					instance = new ThirdPartyAppInfoManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Drops both the map and the singleton, so the next getInstance() builds a new manager with an
	 * empty map.
	 */
	public void clear(){
		if(thirdInfo!=null){
			thirdInfo.clear();
			thirdInfo = null;
		}
		if(instance!=null){
			instance = null;
		}
	}
	
	public ThirdPartyAppInfo getThirdPartyAppInfo(String appID){
		return this.thirdInfo.get(appID);
	}
	
	public Collection<ThirdPartyAppInfo> getAllThirdPartyAppInfos(){
		return thirdInfo.values();
	}
	
	public void put(String appID, ThirdPartyAppInfo info){
		this.thirdInfo.put(appID, info);
	}

	public void remove(String appID){
		this.thirdInfo.remove(appID);
	}

}
