package com.peltara.wx.host;

import android.app.AlarmManager;
import android.app.PendingIntent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * AlarmManager.cancel(null) as the platform answers an app that targets an SDK before 24 (this app targets
 * 19): it logs and returns. Robolectric's AlarmManager throws for every target.
 */
@Implements(AlarmManager.class)
public class PreNougatAlarmManagerShadow extends ShadowAlarmManager {

	@Implementation
	@Override
	protected void cancel(PendingIntent operation) {
		if (operation != null) {
			super.cancel(operation);
		}
	}
}
