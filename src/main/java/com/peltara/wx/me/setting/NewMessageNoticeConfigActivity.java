/*
 * Edits message alert settings: a sound on/off switch, a choice among four alert sounds, and a
 * vibration switch. initViews reads the stored values once from ConfigDBManager into configs and
 * reflects them in the checkboxes, the sound option panel and the check marks. Later changes are
 * written through AppConfig.saveConfig and are not copied back into configs. Each sound row plays
 * a preview of its sound before the choice is recorded.
 */
package com.peltara.wx.me.setting;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.GlobalMediaPlayer;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.ConfigDBManager;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.HashMap;

/**
 * 新消息提醒设置
 * 
 * 
 */
public class NewMessageNoticeConfigActivity extends BaseFragmentActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Snapshot taken in initViews and read only there.
	 */
	HashMap<String, String> configs;
	User user;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_me_setting_newmessage);
		initViews();
	}

	@Override
	public void initViews() {
		configs = ConfigDBManager.getManager().queryConfigs();
		user = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_new_message_notice);
		findViewById(R.id.defaultSoundSwitch).setOnClickListener(this);
		findViewById(R.id.classicSoundSwitch).setOnClickListener(this);
		findViewById(R.id.dingdongSoundSwitch).setOnClickListener(this);
		findViewById(R.id.systemSoundSwitch).setOnClickListener(this);
		// Only an explicit "0" turns sound off; a missing key leaves the switch on and the option
		// panel visible.
		if ("0".equals(configs.get("sound_switch"))) {
			findViewById(R.id.soundSwitchPanel).setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.soundSwitch)).setChecked(false);
		} else {
			findViewById(R.id.soundSwitchPanel).setVisibility(View.VISIBLE);
			((CheckBox) findViewById(R.id.soundSwitch)).setChecked(true);
		}
		((CheckBox) findViewById(R.id.soundSwitch))
				.setOnCheckedChangeListener(this);
		// 声音
		if ("0".equals(configs.get("message_sound_type"))
				|| configs.get("message_sound_type") == null) {
			findViewById(R.id.defaultSoundMark).setVisibility(View.VISIBLE);
		}
		if ("1".equals(configs.get("message_sound_type"))) {
			findViewById(R.id.classicSoundMark).setVisibility(View.VISIBLE);
		}
		if ("2".equals(configs.get("message_sound_type"))) {
			findViewById(R.id.dingdongSoundMark).setVisibility(View.VISIBLE);
		}
		if ("3".equals(configs.get("message_sound_type"))) {
			findViewById(R.id.systemSoundMark).setVisibility(View.VISIBLE);
		}
		
		//震动
		if ("0".equals(configs.get("shake_switch"))) {
			((CheckBox) findViewById(R.id.shakewitch)).setChecked(false);
		} else {
			((CheckBox) findViewById(R.id.shakewitch)).setChecked(true);
		}
		((CheckBox) findViewById(R.id.shakewitch))
				.setOnCheckedChangeListener(this);
	}

	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		// Each sound row plays its sample, shows its own mark, hides the other three and saves its
		// code: default "0", classic "1", dingdong "2", system "3", matching the values read in
		// initViews.
		switch (v.getId()) {
		// 默认
		case R.id.defaultSoundSwitch: {
			// The bundled raw sound is played through the shared GlobalMediaPlayer.
			GlobalMediaPlayer.getPlayer().start(R.raw.water);
			findViewById(R.id.defaultSoundMark).setVisibility(View.VISIBLE);

			findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
			findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
			findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
			AppConfig.saveConfig(AppConfig.message_sound_type, "0");
			break;
		}
		case R.id.systemSoundSwitch: {
			// The system choice plays the device's default notification ringtone instead of a
			// bundled raw sound.
			RingtoneManager.getRingtone(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.play();
			findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
			findViewById(R.id.systemSoundMark).setVisibility(View.VISIBLE);
			findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
			findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
			AppConfig.saveConfig(AppConfig.message_sound_type, "3");
			break;
		}
		case R.id.classicSoundSwitch: {
			GlobalMediaPlayer.getPlayer().start(R.raw.classic);
			findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
			findViewById(R.id.classicSoundMark).setVisibility(View.VISIBLE);
			findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
			findViewById(R.id.dingdongSoundMark).setVisibility(View.GONE);
			AppConfig.saveConfig(AppConfig.message_sound_type, "1");
			break;
		}
		case R.id.dingdongSoundSwitch: {
			GlobalMediaPlayer.getPlayer().start(R.raw.dingdong);
			findViewById(R.id.defaultSoundMark).setVisibility(View.GONE);
			findViewById(R.id.dingdongSoundMark).setVisibility(View.VISIBLE);
			findViewById(R.id.systemSoundMark).setVisibility(View.GONE);
			findViewById(R.id.classicSoundMark).setVisibility(View.GONE);
			AppConfig.saveConfig(AppConfig.message_sound_type, "2");
			break;
		}
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Vibration is stored as "1" for on and "0" for off.
		case R.id.shakewitch:
			if (isChecked) {
				AppConfig.saveConfig(AppConfig.shake_switch, "1");
			} else {
				AppConfig.saveConfig(AppConfig.shake_switch, "0");
			}
			break;
		// Hiding the panel when sound is off puts the sound choice out of reach, but the stored
		// message_sound_type is left as it was.
		case R.id.soundSwitch:
			if (isChecked) {
				findViewById(R.id.soundSwitchPanel).setVisibility(View.VISIBLE);
				AppConfig.saveConfig(AppConfig.sound_switch, "1");
			} else {
				findViewById(R.id.soundSwitchPanel).setVisibility(View.GONE);
				AppConfig.saveConfig(AppConfig.sound_switch, "0");
			}
			break;
		default:
			break;
		}
	}
}
