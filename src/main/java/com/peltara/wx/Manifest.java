/*
 * Holds the app's custom IM_MESSAGE permission name as a constant string.
 */
package com.peltara.wx;

public final class Manifest { 
    public static final class permission { 
        public static final String IM_MESSAGE="com.peltara.permission.IM_MESSAGE";
    } 
}
