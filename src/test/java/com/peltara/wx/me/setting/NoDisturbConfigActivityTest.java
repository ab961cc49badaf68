/*
 * Checks do-not-disturb and its time window against incoming messages. setTime picks whole hours
 * relative to the current clock, so one test places now inside the window and the other places it
 * outside. Inside the window, a friend's message must start no sound and set no vibration pattern.
 * Outside it, or with the switch off, the message sounds and shakes.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.host.HostSounds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;

/**
 * Do-not-disturb with its start and end times: a friend's message inside the times neither sounds nor
 * shakes, outside them it does.
 */
public class NoDisturbConfigActivityTest extends SettingTestBase {

	@Test
	public void insideTheChosenTimesANewMessageIsSilent() {
		String me = newAccount("夜猫", "secret1");
		String other = newAccount("来信人", "secret1");
		openSettings(me);
		HostSounds sounds = host.sounds;
		host.click("layout_nodisturb_mode");
		// The panel with the times stays hidden until the switch is turned on. It then shows the
		// defaults 22:00 and 08:00.
		assertEquals(View.GONE, host.current().findViewById(R.id.noDisturbSwitchPanel).getVisibility());
		host.click("no_disturb_switch");
		assertEquals("1", AppConfig.getConfigValue(AppConfig.no_disturb));
		assertEquals("22:00", text("text_no_disturb_start_time"));
		assertEquals("08:00", text("text_no_disturb_end_time"));

		// The window runs from one hour ago to one hour ahead, so now falls inside it. At 14:25,
		// for example, it is 13:00 to 15:00.
		String start = setTime("layout_no_disturb_starttime", -1);
		String end = setTime("layout_no_disturb_endtime", 1);
		assertEquals(start, text("text_no_disturb_start_time"));
		assertEquals(start, AppConfig.getConfigValue(AppConfig.no_disturb_starttime));
		assertEquals(end, AppConfig.getConfigValue(AppConfig.no_disturb_endtime));

		host.back();
		host.back();
		host.click("btn_message");
		chat(other, me, "睡了吗");
		// No sound was started and no vibration pattern was set.
		assertEquals(0, sounds.started());
		assertNull(vibrator().getPattern());
	}

	@Test
	public void outsideTheTimesOrSwitchedOffANewMessageSoundsAndShakes() {
		String me = newAccount("早起", "secret1");
		String other = newAccount("来信人", "secret1");
		openSettings(me);
		HostSounds sounds = host.sounds;
		host.click("layout_nodisturb_mode");
		host.click("no_disturb_switch");
		// The window starts in 1 hour and ends in 2, so now is outside it. At 14:25 it is 15:00 to
		// 16:00.
		setTime("layout_no_disturb_starttime", 1);
		setTime("layout_no_disturb_endtime", 2);
		host.back();
		host.back();
		host.click("btn_message");
		chat(other, me, "早");
		// No sound type was chosen in this test, so the water sound is the one heard.
		int played = sounds.played(R.raw.water);
		assertTrue(played > 0);
		assertArrayEquals(new long[] { 0, 180, 100, 180 }, vibrator().getPattern());

		// inside the times again, but switched off
		host.click("btn_me");
		host.click("layout_me_setting");
		host.click("layout_nodisturb_mode");
		assertEquals(View.VISIBLE, host.view("noDisturbSwitchPanel").getVisibility());
		// The start is moved to an hour ago while the end stays 2 hours ahead, putting now inside
		// again. The message still sounds because the switch is then turned off.
		setTime("layout_no_disturb_starttime", -1);
		host.click("no_disturb_switch");
		assertEquals("0", AppConfig.getConfigValue(AppConfig.no_disturb));
		host.back();
		host.back();
		host.click("btn_message");
		chat(other, me, "早啊");
		assertTrue(sounds.played(R.raw.water) > played);
	}

	/** picks (now + hours):00 in the time picker of that row; the time as shown */
	private String setTime(String row, int hours) {
		// Calendar.add wraps the hour past midnight, and the minutes are always set to 0. At 23:40
		// with +1, for example, the picker gets 0 and "00:00" is returned.
		host.click(row);
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR_OF_DAY, hours);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(time.get(Calendar.HOUR_OF_DAY), 0);
		host.click("button1");
		return String.format("%02d:00", time.get(Calendar.HOUR_OF_DAY));
	}

	/**
	 * A fresh shadow of the application's vibrator is read at each call.
	 */
	private ShadowVibrator vibrator() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
