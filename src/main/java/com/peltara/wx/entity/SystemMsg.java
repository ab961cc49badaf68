/*
 * Presents system notifications as one chat source. The constructor turns the type code into a
 * localized display name through getTypeText. Every instance reports the same static account, so
 * ChatItem's account-based equality treats them all as one conversation.
 */
package com.peltara.wx.entity;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;

import java.io.Serializable;

public class SystemMsg implements MessageItemSource, Serializable{
	
	private static final long serialVersionUID = -4641038174139890613L;

	public static String HANDLE_RESULT = "handleResult";
	public static String RESULT_AGREE = "1";
	public static String RESULT_REFUSE = "2";
	public static String RESULT_IGNORE = "3";
	
	public static String id = "system";
	public String name;
	String type;
	
	public SystemMsg(String type){
		this.type = type;
		name = getTypeText(type);
	}
	
	/**
	 * The "4" prefix is tested first, so "4" and "41" both give the system title. "0" gives the
	 * friend title, "2" gives the group title, and anything else gives the system title. type must
	 * not be null.
	 */
	public static String getTypeText(String type){
		if(type.startsWith("4")){
			return MobileApplication.getInstance().getString(R.string.common_sysmessage);
		}else if ("0".equals(type)) {
			return MobileApplication.getInstance().getString(R.string.tip_title_friendmessage);
		}else if("2".equals(type)){
			return MobileApplication.getInstance().getString(R.string.tip_title_groupmessage);
		}else{
			return MobileApplication.getInstance().getString(R.string.common_sysmessage);
		}
	}
	
	@Override
	public int getDefaultIconRID() {
		// Every branch that returns here returns the same recent-system-message icon.
		if("4".equals(type)||"0".equals(type)||!type.startsWith("4"))
			return R.drawable.icon_recent_sysmsg;
		return R.drawable.icon_recent_sysmsg;
	}

	@Override
	public String getShowName() {
		return name;
	}

	@Override
	public String getAccount() {
		return id;
	}

	@Override
	public String getWebIcon() {
		return null;
	}

	@Override
	public String getSourceType() {
		return null;
	}

}
