/*
 * Plain holder for the common part of a response; both fields stay null until they are set.
 */
package com.peltara.wx.common.base;

/**
 * 接口返回的公共部分：ret 为返回码（"0" 成功，见 CodeConstant.ReturnCode），msg 为提示信息。
 */
public class BaseResponse {

	private String ret;

	private String msg;

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
