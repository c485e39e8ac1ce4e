/*
 * Turns server JSON strings into domain objects: settings, a blacklist, an anchor profile and the
 * popular-user list. Each parser calls length() first, so input must be non-null. Text of three
 * characters or fewer returns null without parsing. Any missing key or wrong type raises
 * JSONException, which also yields null, so no partly filled result is returned. parserSettingData
 * also saves user fields to SPUtil.
 */
package com.zennonia.utils;

import android.content.Context;

import com.zennonia.domain.AnchorDialogEntity;
import com.zennonia.domain.BlackListData;
import com.zennonia.domain.RenQIEntity;
import com.zennonia.domain.RenQi;
import com.zennonia.domain.SettingEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserDataUtils {
	public static SettingEntity parserSettingData(Context context,
			String settingStr) {
		try {
			// The threshold rejects "{}", "[]" and requestInternet's three-character codes such as
			// "208".
			if (settingStr.length() > 3) {
				JSONObject mainObject = new JSONObject(settingStr);
				String aliAccount = mainObject.getString("aliAccount");
				String aliName = mainObject.getString("aliName");
				String contract = mainObject.getString("contract");
				int count = mainObject.getInt("count");
				int id = mainObject.getInt("id");
				String label = mainObject.getString("label");
				int myScore = mainObject.getInt("myScore");
				String name = mainObject.getString("name");
				String phone = mainObject.getString("phone");
				String sign = mainObject.getString("sign");
				String url = mainObject.getString("url");
				// All keys are read before anything is written, so a missing key leaves the stored
				// preferences untouched.
				SPUtil.writeString(context, "user_lable", label);
				SPUtil.writeString(context, "user_name", name);
				SPUtil.writeString(context, "user_phone", phone);
				SPUtil.writeString(context, "user_sign", sign);
				SPUtil.writeString(context, "user_img_net", url);
				SPUtil.writeString(context, "myScore", myScore + "");
				// The constructor takes myScore before label, unlike the read order above.
				SettingEntity settingEntity = new SettingEntity(aliAccount,
						aliName, contract, count, id, myScore, label, name,
						phone, sign, url);
				return settingEntity;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	};

	public static List<BlackListData> parserBlackData(String jsonBlack) {
		try {
			if (jsonBlack.length() > 3) {
				JSONObject mainObject = new JSONObject(jsonBlack);
				int code = mainObject.getInt("code");
				List<BlackListData> blacklistDatas = new ArrayList<BlackListData>();
				// A missing "data" key gives null, not an empty list; an empty array gives an
				// empty list.
				JSONArray blackArrayDatas = mainObject.getJSONArray("data");
				// Each element needs "id", "name" and "url"; one bad element discards the whole
				// list.
				for (int i = 0; i < blackArrayDatas.length(); i++) {
					JSONObject tuzhiListData = blackArrayDatas.getJSONObject(i);
					int id = tuzhiListData.getInt("id");
					String name = tuzhiListData.getString("name");
					String url = tuzhiListData.getString("url");
					BlackListData blackListData = new BlackListData(id, name,
							url);
					blacklistDatas.add(blackListData);
				}
				return blacklistDatas;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	};

	public static AnchorDialogEntity getAnchorEntity(String jsonString) {
		try {
			if (jsonString.length() > 3) {
				JSONObject mainObject = new JSONObject(jsonString);
				String author = mainObject.getString("author");
				String callTime = mainObject.getString("callTime");
				String callWeek = mainObject.getString("callWeek");
				int code = mainObject.getInt("code");
				double cost = mainObject.getDouble("cost");
				int id = mainObject.getInt("id");
				List<String> label = new ArrayList<String>();
				// "label" must be a JSON array; its entries are copied in order into the label
				// list.
				JSONArray labelArray = mainObject.getJSONArray("label");
				for (int i = 0; i < labelArray.length(); i++) {
					String labelString = labelArray.getString(i);
					label.add(labelString);
				}
				String name = mainObject.getString("name");
				// The key is read exactly as "onlineStaus", so the server's field must match that
				// spelling.
				int onlineStaus = mainObject.getInt("onlineStaus");
				String url = mainObject.getString("url");
				AnchorDialogEntity anchorDialogEntity = new AnchorDialogEntity(
						author, callTime, callWeek, code, cost, id, label,
						name, onlineStaus, url);
				return anchorDialogEntity;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	};

	// 人气用户
	public static RenQi getRenQiEntity(String jsonString) {
		try {
			if (jsonString.length() > 3) {
				JSONObject mainObject = new JSONObject(jsonString);
				int code = mainObject.getInt("code");
				List<RenQIEntity> data = new ArrayList<RenQIEntity>();
				JSONArray dataArray = mainObject.getJSONArray("data");
				// Each entry needs "contract", "id", "name", "sign" and "url"; one incomplete
				// entry makes the whole call return null.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject object = dataArray.getJSONObject(i);
					String contract = object.getString("contract");
					int id = object.getInt("id");
					String name = object.getString("name");
					String sign = object.getString("sign");
					String url = object.getString("url");
					RenQIEntity renQiEntity = new RenQIEntity(contract, id,
							name, sign, url);
					data.add(renQiEntity);
				}
				// The top-level "code" is kept in RenQi together with the parsed list.
				RenQi renQi = new RenQi(code, data);
				return renQi;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	};
}
