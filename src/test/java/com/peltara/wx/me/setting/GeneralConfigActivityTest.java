/*
 * Checks the general settings and their effect in a chat. Earpiece mode and font size are set, and
 * both are read back from AppConfig. A chat is then opened with one text and one voice message
 * from another account. The text size must match the chosen font size converted from sp to pixels,
 * and the voice must play on the call stream.
 */
package com.peltara.wx.me.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.GlobalVoicePlayer;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.host.HostSounds;
import com.peltara.wx.message.chat.FriendChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * The general settings: earpiece mode and the chat font size, then obeyed in a chat (voice played on
 * the call stream, messages in the chosen size).
 */
public class GeneralConfigActivityTest extends SettingTestBase {

	@Test
	public void earpieceModeAndFontSizeAreSavedAndUsedInTheChat() {
		String me = newAccount("老花眼", "secret1");
		String other = newAccount("来信人", "secret1");
		openSettings(me);
		// The host's sound recorder is kept here and read at the end to get the stream of the
		// latest playback.
		final HostSounds sounds = host.sounds;
		host.click("layout_general");
		host.click("headphoneSwitch");
		// Turning the switch on stores "1".
		assertEquals("1", AppConfig.getConfigValue(AppConfig.headphone_switch));
		host.click("layout_general_fontsize");
		// List item 3 of the font dialog is "超大", stored as "3".
		host.item(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 3);
		assertEquals("超大", text("text_fontsize_show"));
		assertEquals("3", AppConfig.getConfigValue(AppConfig.font_size));

		// Two backs return to the main screen, where the message tab is opened.
		host.back();
		host.back();
		host.click("btn_message");
		chat(other, me, "看得清吗");
		// The voice message points at this key, so the file must exist on the server at "/" + key
		// before the chat plays it.
		server.files.put("/voice-" + me, new byte[] { 1, 2, 3 }, "audio/amr");
		voice(other, me, "voice-" + me);
		host.item("conversationList", 0);
		assertTrue(host.current() instanceof FriendChatActivity);

		// The expected size is MobileApplication.getFontSize(3) in sp, converted to pixels with
		// the display metrics. It is compared within 0.01.
		float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MobileApplication.getFontSize(3),
				RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
		assertEquals(expected, ((TextView) host.view("others_text")).getTextSize(), 0.01);

		final String key = "voice-" + me;
		host.click("others_voice_layout");
		waitFor(10, new Callable<Boolean>() {
			public Boolean call() {
				return GlobalVoicePlayer.getPlayer().isPlaying(key);
			}
		});
		// With earpiece mode on, the voice message plays on STREAM_VOICE_CALL.
		assertEquals(AudioManager.STREAM_VOICE_CALL, sounds.latest().getTheAudioStreamType());
	}

	private void voice(String from, String to, String key) {
		// Sends a chat file message carrying the fixed arguments "2" and "3" and the server file
		// key.
		chatFile(from, to, "2", "3", key);
	}

	private String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}
}
