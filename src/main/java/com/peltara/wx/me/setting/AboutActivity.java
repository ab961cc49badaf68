/*
 * Shows the about screen with the app name and version, and routes three rows: the help row and
 * the back button close the screen, the suggestion row opens SuggestionSubmitActivity, and the
 * update row starts an upgrade check.
 */
package com.peltara.wx.me.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.UpgradeManger;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.AppTools;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_about);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.common_about);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.layout_setting_help))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_setting_suggestion))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_setting_update))
				.setOnClickListener(this);
		// The label is the app name with the version name appended directly, with no separator
		// between them.
		String version = new StringBuilder(getResources().getString(
				R.string.app_name)).append(
				AppTools.getVersionName(AboutActivity.this)).toString();
		((TextView) findViewById(R.id.version)).setText(version);
	}

	protected void initEvents() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_setting_help:
			// The help row closes this screen the same way the back button does.
			defaultFinish();
			break;
		case R.id.layout_setting_suggestion: {
			Intent intent = new Intent(this, SuggestionSubmitActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.layout_setting_update:
			updateCheck();
			break;
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		default:
			break;
		}
	}

	private void updateCheck() {
		// Builds a new UpgradeManger for each tap and passes true to checkUpdate.
		new UpgradeManger(this).checkUpdate(true);
	}
}
