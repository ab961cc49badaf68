/*
 * Publishes an article through the inherited HTTP request, then starts background uploads of its
 * images. The article's thumbnail key holds JSON for a list of SNSImage entries, and each entry's
 * image and thumbnail are read from the cache directory and uploaded, with this object as the
 * upload callback.
 */
package com.peltara.wx.microtrip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ArticlePublishRequester extends HttpAPIRequester implements WebFileHandler.OnFileUploadCallBack {
	
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();
	
	public ArticlePublishRequester(HttpAPIResponser responser) {
		// Stored in the inherited responser field.
		this.responser = responser;
	}
	/**
	 * 发布文章，并异步上传文章中的图片及缩略图
	 */
	public void publish(Article article) {
		// The request expects a String response, sends a null params argument and targets the
		// publish URL.
		execute(new TypeReference<String>(){}.getType(), null, URLConstant.MICROTRIP_PUBLISH_URL);
		// 图片处理
		if (article.getThumbnailkey() != null) {
			// 异步上传文件
			List<SNSImage> snsImageList = JSON.parseObject(article.getThumbnailkey(),new TypeReference<List<SNSImage>>(){}.getType());
			for (SNSImage snsImage : snsImageList) {
				// Each file is uploaded under its own name as the key, read from CACHE_DIR/<name>;
				// two uploads start per entry.
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, snsImage.image, new File(Constant.CACHE_DIR + "/" + snsImage.image), this);
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN, snsImage.thumbnail, new File(Constant.CACHE_DIR + "/" + snsImage.thumbnail), this);
			}
		}
	}

	@Override
	public void onSuccess(String fileKey, File result) {
		
	}

	@Override
	public void onFailed(Exception e, String fileKey) {
		
	}

	@Override
	public void onProgress(int progress, int total) {
		
	}

}
