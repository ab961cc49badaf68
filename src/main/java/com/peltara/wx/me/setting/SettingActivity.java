/*
 * Hub for the settings screens: each row either opens another screen or just closes this one, and
 * the quit row offers a two-item dialog for full exit or logout. doExit and doLogout both cancel
 * the alarm aimed at CycleLocateService, stop that service and finish all activities. doExit then
 * tears down ImClient and kills the process. doLogout instead clears the stored account, unbinds
 * push and returns to LoginActivity. clearCache empties three in-memory lists held outside this
 * activity.
 */
package com.peltara.wx.me.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.LoginActivity;
import com.peltara.wx.R;
import com.peltara.wx.api.ImClient;
import com.peltara.wx.api.ImClientConfig;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.service.CycleLocateService;
import com.peltara.wx.config.Config;
import com.peltara.wx.microtrip.MicroTripFragment;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.common_setting);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
	}

	/**
	 * Each row is routed to the single onClick below, which switches on the view id.
	 */
	@Override
	protected void initEvents() {
		((LinearLayout) findViewById(R.id.layout_invisible_mode))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_new_message_notice))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_nodisturb_mode))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_privacy))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_general))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_associate_account))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_chat_background))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_modify_password))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_blacklist))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_about))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_quit)).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Invisible mode, privacy and the associated-account row only close this screen; none of
		// them opens another one.
		case R.id.layout_invisible_mode: { // 隐身模式
			defaultFinish();
			break;
		}
		case R.id.layout_new_message_notice: { //新信息通知
			Intent message_notice_intent = new Intent(this,
					NewMessageNoticeConfigActivity.class);
			startActivity(message_notice_intent);
			break;
		}
		case R.id.layout_nodisturb_mode: { // 免打扰模式
			Intent nodisturb_mode_intent = new Intent(this,
					NoDisturbConfigActivity.class);
			startActivity(nodisturb_mode_intent);
			break;
		}

		case R.id.layout_privacy: { // 隐私
			defaultFinish();
			break;
		}

		case R.id.layout_general: { // 通用

			Intent generalConfig_intent = new Intent(this,
					GeneralConfigActivity.class);
			startActivity(generalConfig_intent);
			break;
		}

		case R.id.layout_associate_account: { // 关联账号
			defaultFinish();
			break;
		}
		case R.id.layout_modify_password: { // 修改密码
			Intent modify_password_intent = new Intent(this,
					ModifyPasswordActivity.class);
			startActivity(modify_password_intent);
			break;
		}

		case R.id.layout_blacklist: { // 黑名单
			Intent blacklist_intent = new Intent(this,
					BlackListActivity.class);
			startActivity(blacklist_intent);
			break;
		}
		case R.id.layout_about: { // 关于
			Intent about_intent = new Intent(this, AboutActivity.class);
			startActivity(about_intent);
			break;
		}

		case R.id.layout_quit: { // 退出
			// The position of each label in the adapter decides the action: the first item is
			// index 0, which leads to doExit, and the second is index 1, which leads to doLogout.
			SimpleListDialog mSimpleListDialog = new SimpleListDialog(this);
			mSimpleListDialog.setTitle("提示");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog
					.setAdapter(new SimpleListDialogAdapter(this, "关闭微行",
							"退出登录"));
			mSimpleListDialog
					.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
						@Override
						public void onItemClick(int which) {
							// which is the tapped position in the adapter built above; any other
							// value does nothing.
							switch (which) {
							case 0: {
								doExit();
								break;
							}
							case 1: { // 退出登录
								doLogout();
								break;
							}

							}
						}
					});
			mSimpleListDialog.show();
			break;
		}
		case R.id.TOP_BACK_BUTTON: {
			defaultFinish();
			break;
		}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Consumes the action_settings item without doing anything; every other item goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 完全退出程序
	 */
	public void doExit() {
		// 取消定位服务
		Intent locateReceiverIntent = new Intent(this, CycleLocateService.class);
		// AlarmManager.cancel removes alarms whose PendingIntent matches this one, so the service
		// intent and request code 0 must match those used when the alarm was scheduled.
		PendingIntent locatePendingIntent = PendingIntent.getService(this, 0,
				locateReceiverIntent, 0);

		MobileApplication.finishAllActivity();

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(locatePendingIntent);
		stopService(new Intent(this, CycleLocateService.class));

		ImClient.destory(MobileApplication.getInstance());
		// Lets the analytics agent save its data before the process is killed below.
		MobclickAgent.onKillProcess(this);
		defaultFinish();
		// killProcess ends the process at once, so every cleanup step has to come before this
		// line; System.exit after it may never run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);

	}

	/**
	 * <p>
	 * 退出登录
	 * </p>
	 */
	public void doLogout() {

		// 取消定位服务
		Intent locateReceiverIntent = new Intent(this, CycleLocateService.class);
		PendingIntent locatePendingIntent = PendingIntent.getService(this, 0,
				locateReceiverIntent, 0);
		// Clears the cached account through ImClientConfig, while MobileApplication.self.account
		// is still read below for unbinding, so that in-memory value must stay set until then.
		ImClientConfig.putString(MobileApplication.getInstance(),
				Config.cacheData.account, null);

		((AlarmManager) getSystemService(ALARM_SERVICE))
				.cancel(locatePendingIntent);
		stopService(new Intent(this, CycleLocateService.class));

		MobileApplication.finishAllActivity();
		// 取消绑定推送
		ImClient.unbindAccout(MobileApplication.getInstance(), MobileApplication.self.account);

		// LoginActivity is started after finishAllActivity, so the activities finished there are
		// the ones already open and the new login screen survives.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		defaultFinish();
	}

	/**
	 * <p>
	 * 清理内存中的缓存数据
	 * </p>
	 */
	public void clearCache() {
		// These lists live on the application object and as static fields of MicroTripFragment, so
		// clearing them empties the data for every screen that reads them.
		MobileApplication.getInstance().mNearPeoples.clear();
		MicroTripFragment.localList.clear();
		MicroTripFragment.microgossipyList.clear();
	}

}
