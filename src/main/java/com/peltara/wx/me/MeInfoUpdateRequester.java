/*
 * Sends a profile update request for a user, then uploads each of the user's photos from the local
 * cache directory, acting as its own upload callback.
 */
package com.peltara.wx.me;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.entity.User;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MeInfoUpdateRequester extends HttpAPIRequester implements WebFileHandler.OnFileUploadCallBack{

	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	
	public MeInfoUpdateRequester(HttpAPIResponser rsp) {
		this.responser = rsp;
	}

	public void update(User user){
		// The request is started with no parameters, before any upload begins.
		execute(new TypeReference<String>() {}.getType(), null, URLConstant.USER_UPDATE_PROFILE_URL);
		
		// A null photos value skips the uploads. Otherwise it is a JSON array of file names, and
		// each name serves as both the upload key and the file name under CACHE_DIR.
		if(user.photos != null){
			List<String> photocList = JSON.parseObject(user.photos, new TypeReference<List<String>>(){}.getType());
			for(String item: photocList){
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, item, new File(Constant.CACHE_DIR + "/" + item), this);
			}
		}
		
	}



	@Override
	public void onSuccess(String key, File f) {
		
	}

	@Override
	public void onFailed(Exception e, String key) {
		
	}

	@Override
	public void onProgress(int uploadByte, int totalByte) {
		
	}
	
}
