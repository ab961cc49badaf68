/*
 * Static helpers that turn JSON into nearby-people data. resoveNearPeople posts a request and
 * fills the application's mNearPeoples list. resolveNearbyStatus reads a local status file named
 * after the account into Feed objects. resolveNearProfile posts an account and copies the response
 * into a caller-supplied profile. Each helper returns true only on full success and writes into
 * objects the caller owns. A sex of "0" gets the female icons, and any other value, including
 * null, gets the male ones.
 */
package com.peltara.wx.near.manage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.util.BeanHandle;
import com.peltara.wx.common.util.TextUtil;
import com.peltara.wx.entity.Feed;
import com.peltara.wx.entity.NearPeople;
import com.peltara.wx.entity.NearPeopleProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearDataResolve {
	
	private static final String PROFILE = "profile/";
	private static final String STATUS="status/";
	
	private static final String FEEDCOMMENT = "feedcomment.json";
	private static final String SUFFIX = ".json";
	private static final String NEARBY_PEOPLE = "nearby_people.json";
	private static final String NEARBY_GROUP = "nearby_group.json";

	public static boolean resoveNearPeople(MobileApplication app,String url,Map params,int page){
		try{
			List<NearPeople> users;
			String result =HttpAPIRequester.httpPost(url, params);
			if(result==null){
				return false;
			}else {
				NearResponse memberResponse =JSON.parseObject(result, NearResponse.class);
				// A ret of "1", and any value other than "0", returns false with the list
				// untouched; a null ret throws inside the try and also yields false.
				if (memberResponse.getRet().equals("1")) {
					return false;
				}else if(memberResponse.getRet().equals("0")){
					users=memberResponse.getData();
					// Page 0 replaces the list and later pages append to it. For example, three
					// users on page 0 and then two on page 1 leave five entries.
					if (page == 0) {
						app.mNearPeoples.clear();
					}
					for(int i = 0; i < users.size(); i++) {
						NearPeople temp = users.get(i);
						if("0".equals(temp.getSex())) {
							temp.setGenderId(R.drawable.ic_user_female);
							temp.setGenderBgId(R.drawable.bg_gender_femal);
						} else {
							temp.setGenderId(R.drawable.ic_user_male);
							temp.setGenderBgId(R.drawable.bg_gender_male);
						}
						app.mNearPeoples.add(users.get(i));
					}
					return true; 
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
 
	public static boolean resolveNearbyStatus(Context conextext, List<Feed> list, String friendaccount) {
		if(TextUtils.isEmpty(friendaccount)){
			return false;
		}
		// The file path is "status/" plus the account plus ".json"; a null result means there was
		// nothing to read.
		String json = TextUtil.getJson(conextext, STATUS + friendaccount + SUFFIX);
		if(json ==null){
			return false;
		}
		try {
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String feed_time = obj.getString("time");
				String msg = obj.getString("content");
				String pic_path = null;
				// content_image is optional and leaves pic_path null, while time, content, site
				// and comment_count are required.
				if(obj.has("content_image")){
					pic_path = obj.getString("content_image");
				}
				String source = obj.getString("site");
				int comment_count = obj.getInt("comment_count");
				
				Feed feed = new Feed( feed_time, msg,pic_path, source, comment_count);
				list.add(feed);
			}
		} catch (JSONException e) {
			// Feeds parsed before the failing entry stay in the caller's list even though false is
			// returned.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 查询附近人资料 无保存数据库
	 */
	public static boolean resolveNearProfile(Context context,NearPeopleProfile nearProfile,String account,String url) {
		if(TextUtils.isEmpty(account)){
			return false;
		}
		try{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", account);
			String result =HttpAPIRequester.httpPost(url, params);
			if(result!=null){
				UserProfileResponse userProfileResponse =JSON.parseObject(result, UserProfileResponse.class);
				if("0".equals(userProfileResponse.getRet())){
					// Fields are copied into the caller's object rather than returned, so a false
					// result leaves nearProfile as the caller passed it.
					BeanHandle.coverBean2Bean(userProfileResponse.getData(), nearProfile);
					if("0".equals(nearProfile.getSex())) {
						nearProfile.setGenderId(R.drawable.ic_user_female);
						nearProfile.setGenderBgId(R.drawable.bg_gender_femal);
					} else {
						nearProfile.setGenderId(R.drawable.ic_user_male);
						nearProfile.setGenderBgId(R.drawable.bg_gender_male);
					}
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		} 
		return false;
	}
	
   
}
