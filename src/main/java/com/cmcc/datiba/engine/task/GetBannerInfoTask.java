/*
 * Gets the home page banners. The data must be a JSON array of objects, each read into a
 * BannerInfoBean. An empty array gives an empty list.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.engine.DTBTaskType;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Gets the home page banners: the data is a JSON array and the payload an ArrayList of
 * BannerInfoBean.
 */
public class GetBannerInfoTask extends DTBActionTask {

	public GetBannerInfoTask(Map<String, String> formParam) {
		super(DTBTaskType.GET_BANNER_INFO_TASK, "getBannerInfo", formParam, 2);
	}

	@Override
	protected Object parseData(String data) throws JSONException {
		// Data that is not an array, or an element that is not an object, throws JSONException,
		// which DTBActionTask reports as error 2.
		JSONArray array = new JSONArray(data);
		ArrayList<BannerInfoBean> banners = new ArrayList<BannerInfoBean>();
		for (int i = 0; i < array.length(); i++) {
			BannerInfoBean banner = new BannerInfoBean();
			banner.parseJson(array.getJSONObject(i));
			banners.add(banner);
		}
		return banners;
	}
}
