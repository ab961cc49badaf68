package com.peltara.wx.me.myspase.manager;

import com.peltara.wx.common.base.BaseResponse;

/**
 * 个人空间编辑
 */
public class MySpaceEditResponce extends BaseResponse {}
