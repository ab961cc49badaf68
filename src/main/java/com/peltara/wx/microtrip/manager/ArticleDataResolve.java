/*
 * Declares an empty public class, with no fields or methods.
 */
package com.peltara.wx.microtrip.manager;

public class ArticleDataResolve {
	
}
