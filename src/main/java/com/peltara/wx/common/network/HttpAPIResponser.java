/*
 * Callback contract for an HTTP API call: supplies request parameters and receives the start
 * signal, a parsed success result with list, page, errno and errmsg, or a failure exception.
 */
package com.peltara.wx.common.network;

import com.peltara.wx.entity.Page;

import java.util.List;
import java.util.Map;

/**
 * 基本http接口请求响应类
 * 
 */
public interface HttpAPIResponser {
	
	public void onRequest();
	public Map<String, Object> getRequestParams();
	public void onSuccess(Object response,List<?> list,Page page,String errno,String errmsg);
	public void onFailed(Exception e);
}
