/*
 * Holds the two image strings returned for an upload plus four int fields, all public and
 * unchecked.
 */
package com.peltara.wx.entity;

import java.io.Serializable;

/**
 * 动态图片上传返回的结果
 */
public class SNSImage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String image;
	
	public String thumbnail;
	
	public int th;
	public int tw;
	
	public int oh;
	public int ow;
}
