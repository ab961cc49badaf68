/*
 * Checks the new-message notice settings and what a friend's message then does. Choosing the
 * classic sound plays it once as a preview and stores its type. A message with the message list
 * open must then play it and vibrate. With sound and shake switched off, the next message must
 * start no sound and no vibration. Reopening the screen must show the saved switches and sound.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.host.HostSounds;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The new-message notice settings: sound on/off, shake on/off, the sound type (previewed); a friend's
 * message then sounds and shakes as set.
 */
public class NewMessageNoticeConfigActivityTest extends SettingTestBase {

	@Test
	public void theChosenSoundIsPreviewedSavedAndPlayedForANewMessage() {
		String me = newAccount("静音者", "secret1");
		String other = newAccount("来信人", "secret1");
		// The vibrator shadow is taken up front and read after each incoming message.
		ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(Context.VIBRATOR_SERVICE));
		openSettings(me);
		HostSounds sounds = host.sounds;
		host.click("layout_new_message_notice");
		// Before any choice, the default sound's mark is the one shown.
		assertEquals(View.VISIBLE, host.view("defaultSoundMark").getVisibility());

		host.click("classicSoundSwitch");
		// Choosing the classic sound plays it exactly once as a preview, moves the mark, and
		// stores type "1".
		assertEquals(1, sounds.played(R.raw.classic));
		assertEquals(View.VISIBLE, host.view("classicSoundMark").getVisibility());
		assertEquals(View.GONE, host.current().findViewById(R.id.defaultSoundMark).getVisibility());
		assertEquals("1", AppConfig.getConfigValue(AppConfig.message_sound_type));

		// the message list is open when a friend writes
		host.back();
		host.back();
		host.click("btn_message");
		chat(other, me, "在吗");
		// More than 1 play means the preview plus at least one play for the message, with the
		// water sound never used.
		assertTrue(sounds.played(R.raw.classic) > 1);
		assertEquals(0, sounds.played(R.raw.water));
		// In the pattern {0, 180, 100, 180} the vibration starts at once, runs 180 ms, pauses 100
		// ms, then runs 180 ms.
		assertArrayEquals(new long[] { 0, 180, 100, 180 }, vibrator.getPattern());

		// sound and shake off: the next message is silent
		host.click("btn_me");
		host.click("layout_me_setting");
		host.click("layout_new_message_notice");
		host.click("soundSwitch");
		host.click("shakewitch");
		// With sound off, the panel for choosing the sound type is hidden.
		assertEquals(View.GONE, host.current().findViewById(R.id.soundSwitchPanel).getVisibility());
		assertEquals("0", AppConfig.getConfigValue(AppConfig.sound_switch));
		assertEquals("0", AppConfig.getConfigValue(AppConfig.shake_switch));
		host.back();
		host.back();
		host.click("btn_message");
		// The sound count is taken and the vibrator cancelled first. An unchanged count and a
		// still-cancelled vibrator then show the message started neither.
		int before = sounds.started();
		((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		chat(other, me, "在吗？");
		assertEquals(before, sounds.started());
		assertTrue(vibrator.isCancelled());

		// the screen shows what was saved
		host.click("btn_me");
		host.click("layout_me_setting");
		host.click("layout_new_message_notice");
		// Reopening the screen shows both switches off and the classic sound still marked.
		assertFalse(((android.widget.CheckBox) host.current().findViewById(R.id.soundSwitch)).isChecked());
		assertFalse(((android.widget.CheckBox) host.current().findViewById(R.id.shakewitch)).isChecked());
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.classicSoundMark).getVisibility());
	}
}
