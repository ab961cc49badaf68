/*
 * Full-screen popup for the nearby filter dialog, built from a layout inflated by the constructor.
 * initViews looks up the root and the two buttons, and initEvents attaches click handlers to them,
 * so initViews has to run first or initEvents dereferences null fields. Every click dismisses the
 * popup. Confirm and cancel then call the submit or cancel listener inherited from the base class,
 * if one is set.
 */
package com.peltara.wx.near;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BasePopupWindow;

public class NearByPopupWindow extends BasePopupWindow{

	private RelativeLayout mLayoutRoot;
	private TextView btn_ok;
	private TextView btn_cancle;
	
	public NearByPopupWindow(Context context) {
		// Both dimensions are MATCH_PARENT, so the root layout covers the whole screen and a tap
		// on it outside the dialog content reaches the root's dismiss handler.
		super(LayoutInflater.from(context).inflate(R.layout.include_dialog_nearby_filter,
				null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);  //设置动画
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initViews() {
		mLayoutRoot = (RelativeLayout) this.findViewById(R.id.dialog_nearby_layout_root);
		btn_ok = (TextView) this.findViewById(R.id.btn_ok);
		btn_cancle = (TextView) this.findViewById(R.id.btn_cancle);
	}

	@Override
	public void initEvents() {
		//点屏幕外部关闭操作 
		mLayoutRoot.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//完成附近人搜索
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the listener runs, and it closes even when no submit
				// listener has been set.
				dismiss();
				if(null != mOnSubmitClickListener){
					mOnSubmitClickListener.onClick();
				}
			}
		});
		//取消附近人搜索
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();				
				if(null != mOnCancleClickListener){
					mOnCancleClickListener.onClick();
				}
			}
		});
	}

}
