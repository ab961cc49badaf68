/*
 * Describes a chat item's origin by display name, account, icons and a source type code.
 */
package com.peltara.wx.entity;

public interface MessageItemSource {

	public static String SOURCE = "SOURCE";
	public static String SOURCE_USER = "0";
	public static String SOURCE_GROUP = "1";
	
	public String getShowName();
	
	public String getAccount();
	
	public String getWebIcon();
	
	public String getSourceType();
	
	public int getDefaultIconRID();
}
