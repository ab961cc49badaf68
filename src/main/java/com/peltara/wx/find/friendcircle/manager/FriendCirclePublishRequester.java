/*
 * Sends an article publish request, then uploads the article's image files from the local cache
 * directory, with this object registered as the upload callback.
 */
package com.peltara.wx.find.friendcircle.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FriendCirclePublishRequester extends HttpAPIRequester implements WebFileHandler.OnFileUploadCallBack{
	
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	
	public FriendCirclePublishRequester(HttpAPIResponser rsp) {
		this.responser = rsp;
	}

	public void publish(FriendCircleArticle param){
		// The request is started with no parameters, before any upload begins.
		execute(new TypeReference<String>() {}.getType(), null, URLConstant.FRIENDCIRCLE_ARTICLE_PUBLISH_URL);
		
		// A null thumbnail skips all uploads. Otherwise it is a JSON array of SNSImage, and for
		// each entry both the full image and its thumbnail are uploaded from CACHE_DIR under their
		// own names, so 3 images start 6 uploads.
		if(param.getThumbnail()!=null){
				List<SNSImage> snsImageList = JSON.parseObject(param.getThumbnail(), new TypeReference<List<SNSImage>>(){}.getType());
				for(SNSImage item: snsImageList){
					WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, item.image, new File(Constant.CACHE_DIR+"/"+item.image),this);
					WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, item.thumbnail, new File(Constant.CACHE_DIR+"/"+item.thumbnail),this);
				}
		}
	}



	@Override
	public void onSuccess(String fileName, File file) {
		
	}

	@Override
	public void onFailed(Exception ex, String fileName) {
		
	}

	@Override
	public void onProgress(int progress, int max) {
		
	}

}
