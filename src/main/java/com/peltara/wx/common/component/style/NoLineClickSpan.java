/*
 * A clickable span for an @-mention that draws in a fixed colour without underline. On click it
 * opens FriendDetailActivity for the trimmed id, unless that id is the current account.
 */
package com.peltara.wx.common.component.style;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.find.contact.friends.FriendDetailActivity;

public class NoLineClickSpan extends ClickableSpan {
	Context mContext;
	String mId;

	@Override
	public void onClick(View widget) {
		Log.e("click", mId);
		// Ids taken from setTextLink keep a trailing space ("@bob:42 " yields "42 "), so trimming
		// gives "42". Clicking your own account does nothing, and a null id throws.
		if (!MobileApplication.self.account.equals(mId.trim())) {
			Intent i = new Intent(mContext, FriendDetailActivity.class);
			i.putExtra("other",mId.trim());
			mContext.startActivity(i);
		}
	}

	public NoLineClickSpan(Context con, String id) {
		mContext = con;
		mId = id;
	}

	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#15bbc9"));
		ds.setUnderlineText(false);

	}
}
