package com.peltara.wx.host;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast.makeText with null text, as MessageListenerFragmentActivity calls it before giving the
 * toast its own view: the platform accepts it, Robolectric's ShadowToast does not.
 */
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		return ShadowToast.makeText(context, text == null ? "" : text, duration);
	}
}
