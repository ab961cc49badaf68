/*
 * Lets the user turn a no-disturb mode on or off and pick its start and end times, reading and
 * writing every value through AppConfig. initViews loads the stored flag and both times into the
 * views, then attaches the listeners. Tapping a time row parses that row's text as "hour:minute"
 * to seed a 24-hour TimePickerDialog. That dialog's listener writes the zero-padded choice back to
 * the row and to AppConfig. The checkbox listener shows or hides the time panel and stores "1" or
 * "0".
 */
package com.peltara.wx.me.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.manager.UserDBManager;

import java.util.Calendar;

public class NoDisturbConfigActivity extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_no_disturb);
		initViews();
	}

	@Override
	public void initViews() {

		user = UserDBManager.getManager().getCurrentUser();
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.label_nodisturb_mode);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);

		// 设置系统消息免打扰状态
		if ("0".equals(AppConfig.getConfigValue(AppConfig.no_disturb))) {
			// Only the exact string "0" counts as off; any other stored value, null included,
			// falls to the else branch, which shows the panel and checks the switch.
			findViewById(R.id.noDisturbSwitchPanel).setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.no_disturb_switch)).setChecked(false);
		} else {
			findViewById(R.id.noDisturbSwitchPanel).setVisibility(
					View.VISIBLE);
			((CheckBox) findViewById(R.id.no_disturb_switch)).setChecked(true);
		}

		// The checkbox listener is attached only after setChecked above, so restoring the saved
		// state does not fire onCheckedChanged and write the flag back.
		String no_disturb_starttime = AppConfig
				.getConfigValue(AppConfig.no_disturb_starttime);
		String no_disturb_endtime = AppConfig
				.getConfigValue(AppConfig.no_disturb_endtime);
		
		// With no stored start time the label keeps its layout text, and onClick later splits that
		// text on ':' to seed the picker, so it must also read as hour:minute.
		if (StringUtils.isNotEmpty(no_disturb_starttime)) {
			((TextView) findViewById(R.id.text_no_disturb_start_time))
					.setText(no_disturb_starttime);
		}

		if (StringUtils.isNotEmpty(no_disturb_endtime)) {
			((TextView) findViewById(R.id.text_no_disturb_end_time))
					.setText(no_disturb_endtime);
		}

		((CheckBox) findViewById(R.id.no_disturb_switch))
				.setOnCheckedChangeListener(this);
		((RelativeLayout) findViewById(R.id.layout_no_disturb_starttime))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.layout_no_disturb_endtime))
				.setOnClickListener(this);

	}

	/**
	 * Every listener is already attached at the end of initViews, so nothing is wired here.
	 */
	@Override
	protected void initEvents() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_no_disturb_starttime: {  // 修改开始时间
			Calendar startCalendar = Calendar.getInstance();
			// The label must hold two numeric parts around a colon: "22:30" splits to ["22","30"],
			// giving hour 22 and minute 30. Text without a colon makes index 1 throw, and
			// non-digits make Integer.valueOf throw.
			String[] stimes = ((TextView) findViewById(R.id.text_no_disturb_start_time))
					.getText().toString().split(":");

			startCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(stimes[0]));
			startCalendar.set(Calendar.MINUTE, Integer.valueOf(stimes[1]));

			// The final true asks for 24-hour display, which matches the HH:mm strings the
			// listener stores.
			new TimePickerDialog(this, mStartTimeSetListener, startCalendar
					.get(Calendar.HOUR_OF_DAY), startCalendar
					.get(Calendar.MINUTE), true).show();
		}
			break;

		case R.id.layout_no_disturb_endtime: {  // 修改结束时间
			// Same parsing as the start-time case, but against the end-time label and handing the
			// result to mEndTimeSetListener.
			Calendar endCalendar = Calendar.getInstance();
			String[] etimes = ((TextView) findViewById(R.id.text_no_disturb_end_time))
					.getText().toString().split(":");

			endCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(etimes[0]));
			endCalendar.set(Calendar.MINUTE, Integer.valueOf(etimes[1]));

			new TimePickerDialog(this, mEndTimeSetListener, endCalendar
					.get(Calendar.HOUR_OF_DAY), endCalendar
					.get(Calendar.MINUTE), true).show();
		}
			break;
			
		case R.id.TOP_BACK_BUTTON:   // 返回
			defaultFinish();
			break;

		}

	}

	/**
	 * 设置小时和分钟，当设置时间后，时间显示框会自动显示当前设置的时间
	 */
	private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Pads single digits with a leading zero: hour 7 and minute 5 give "07:05", while hour 13
		// and minute 45 give "13:45".
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String startTime = new StringBuilder()
					.append(hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
					.append(":").append(minute > 9 ? minute : "0" + minute)
					.toString();
			((TextView) findViewById(R.id.text_no_disturb_start_time))
					.setText(startTime);
			// Saved under a literal key, while initViews reads AppConfig.no_disturb_starttime;
			// both must name the same entry for the time to show again on reopening.
			AppConfig.saveConfig("no_disturb_starttime", startTime);

		}

	};

	private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		// Same formatting as the start listener: midnight, hour 0 and minute 0, becomes "00:00".
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String endTime = new StringBuilder()
					.append(hourOfDay > 9 ? hourOfDay : "0" + hourOfDay)
					.append(":").append(minute > 9 ? minute : "0" + minute)
					.toString();
			((TextView) findViewById(R.id.text_no_disturb_end_time))
					.setText(endTime);
			AppConfig.saveConfig("no_disturb_endtime", endTime);
		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores "1" or "0", the two values initViews compares against, and keeps the time panel
		// visible only while the mode is on.
		if (isChecked) {
			findViewById(R.id.noDisturbSwitchPanel).setVisibility(
					View.VISIBLE);
			AppConfig.saveConfig("no_disturb", "1");
		} else {
			findViewById(R.id.noDisturbSwitchPanel).setVisibility(
					View.GONE);
			AppConfig.saveConfig("no_disturb", "0");
		}
	}
}
