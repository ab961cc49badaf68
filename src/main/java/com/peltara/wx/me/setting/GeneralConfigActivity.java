/*
 * Lets the user toggle headphone mode and pick one of four font sizes, saving each choice through
 * AppConfig.saveConfig as a string code. initViews first shows the stored values in the checkbox
 * and the preview label. Only then does initEvents attach listeners, so restoring the checkbox
 * does not write the setting back. The font dialog preselects the stored code; a pick updates the
 * preview and saves that row index.
 */
package com.peltara.wx.me.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.AppConfig;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;

/**
 * 通用设置
 */
public class GeneralConfigActivity extends BaseFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	TextView text_fontsize_show;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting_general);
		initViews();
		initEvents();
	}

	@Override
	public void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		findViewById(R.id.TOP_RIGHT_BUTTON).setVisibility(View.GONE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_general);
		text_fontsize_show = (TextView) findViewById(R.id.text_fontsize_show);
		text_fontsize_show.setVisibility(View.VISIBLE);
		if (AppConfig.isHeadphoneMode()) {
			((CheckBox) findViewById(R.id.headphoneSwitch)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.headphoneSwitch)).setChecked(false);
		}
		// The stored code sets both the preview's size and its description, through
		// MobileApplication lookups.
		int code = AppConfig.getFontSizeCode();
		text_fontsize_show.setTextSize(MobileApplication.getFontSize(code));
		text_fontsize_show.setText(MobileApplication.getFontSizeDesc(code));
	}

	protected void initEvents() {
		((CheckBox) findViewById(R.id.headphoneSwitch))
				.setOnCheckedChangeListener(this);
		findViewById(R.id.layout_general_fontsize).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_general_fontsize: {
			openFontSizeSelectWindow();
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
		case R.id.headphoneSwitch:
			if (isChecked) {
				// Headphone mode is stored as "1" for on and "0" for off.
				AppConfig.saveConfig(AppConfig.headphone_switch, "1");
			} else {
				AppConfig.saveConfig(AppConfig.headphone_switch, "0");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开字号选择窗口
	 * 
	 */
	public void openFontSizeSelectWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The second argument is the preselected row, so a stored code of 2 opens the dialog with
		// the third entry checked.
		builder.setSingleChoiceItems(R.array.fontsize,
				AppConfig.getFontSizeCode(), new DialogInterface.OnClickListener() {
					// A field of the listener object; each case overwrites it before use, so no
					// value carries over from one tap to the next.
					float fontSize = 0;

					public void onClick(DialogInterface dialog, int which) {
						// The row index maps one to one onto the saved code: picking row 1 reads
						// fontsize_normal, shows its text and saves "1". Any other index changes
						// nothing but still closes the dialog.
						switch (which) {
						case 0: {
							fontSize = getResources().getDimension(
									R.dimen.fontsize_small);
							text_fontsize_show.setTextSize(fontSize);
							text_fontsize_show.setText(R.string.fontsize_small);
							AppConfig.saveConfig(AppConfig.font_size, "0");

						}
							break;
						case 1: {
							fontSize = getResources().getDimension(
									R.dimen.fontsize_normal);
							text_fontsize_show.setTextSize(fontSize);
							text_fontsize_show.setText(R.string.fontsize_normal);
							AppConfig.saveConfig(AppConfig.font_size, "1");
						}
							break;
						case 2: {
							fontSize = getResources().getDimension(
									R.dimen.fontsize_larger);
							text_fontsize_show.setTextSize(fontSize);
							text_fontsize_show
									.setText(R.string.fontsize_larger);
							AppConfig.saveConfig(AppConfig.font_size, "2");
						}
							break;
						case 3: {
							fontSize = getResources().getDimension(
									R.dimen.fontsize_super_larger);
							text_fontsize_show.setTextSize(fontSize);
							text_fontsize_show
									.setText(R.string.fontsize_super_larger);
							AppConfig.saveConfig(AppConfig.font_size, "3");

						}
							break;
						default:
							break;
						}

						// Dismissed after any row, so a single tap both saves and closes.
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the dialog without touching the saved size or the preview.
						dialog.dismiss();
					}
				}).show();
	}
}
