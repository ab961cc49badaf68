package com.peltara.wx.host;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Broadcasts as the platform delivers them: the intent crosses the system in a Parcel, so a receiver
 * gets its own copy of the extras (the app's receivers change the Message objects they are given).
 * Robolectric hands every receiver the sender's very objects.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ParcelingContextImplShadow extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		super.sendBroadcast(parcelled(intent));
	}

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent, String receiverPermission) {
		super.sendBroadcast(parcelled(intent), receiverPermission);
	}

	static Intent parcelled(Intent intent) {
		if (intent.getExtras() == null) {
			return intent;
		}
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(ParcelingContextImplShadow.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}
}
