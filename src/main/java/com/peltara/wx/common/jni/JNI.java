package com.peltara.wx.common.jni;

import android.content.Context;

/**
 * Loads the native "auth" library when the class is first used; getAuthKey runs in native code.
 */
public class JNI {
	
	static {
		System.loadLibrary("auth");
	}
	
	public native String getAuthKey(Context ctx);
}
