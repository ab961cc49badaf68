/*
 * Collects a report about some object, named by a type and an id passed in the launch Intent, and
 * posts it to the report URL through HttpAPIRequester. startActivity packs the two extras, and
 * onCreate reads them before initViews so the spinner can pick either the user or the article
 * reason list. Tapping the top-right button calls submit. The requester is built with this
 * activity as its HttpAPIResponser, which supplies getRequestParams and receives onRequest,
 * onSuccess and onFailed. The map is built from the spinner index, the trimmed text, the two
 * extras and the current account.
 */
package com.peltara.wx.me.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 举报提交
 */
public class ReportSubmitActivity extends BaseFragmentActivity implements
		View.OnClickListener, HttpAPIResponser {

	/**
	 * Created in initEvents, so onCreate must run initEvents before any tap can reach submit.
	 */
	private HttpAPIRequester apiResut;

	private EditText report_content_view;

	private Spinner report_type;

	/**
	 * Index of the chosen spinner entry as a string, e.g. "2" for the third entry; null until
	 * onItemSelected fires.
	 */
	private String report_type_id; // 举报类型

	private String report_object_id; // 举报对象id

	private String report_object_type; // 举报对象类型
	
	/**
	 * reportType goes into the "object_type" extra, which onCreate reads as report_object_type;
	 * "0" or "1" selects the user reason list.
	 */
	public static void startActivity(Context context, String reportType, String reportObjectId){
		Intent reportIntent = new Intent();
		reportIntent.setClass(context, ReportSubmitActivity.class);
		reportIntent.putExtra("object_type", reportType);
		reportIntent.putExtra("object_id", reportObjectId);
		context.startActivity(reportIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_submit);

		Intent intent = getIntent();

		// Read before initViews, because initViews branches on report_object_type.
		report_object_type = intent.getStringExtra("object_type");
		report_object_id = intent.getStringExtra("object_id");
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.tip_me_setting_report_lable);
		((ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.TOP_RIGHT_BUTTON_TEXT))
				.setVisibility(View.VISIBLE);

		((LinearLayout) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setOnClickListener(this);

		report_content_view = (EditText) findViewById(R.id.report_content_view);
		report_type = (Spinner) findViewById(R.id.report_type);

		String[] reportTypeList = null;
		// Only "0" and "1" choose the user list; null or any other value gets the article list.
		if ("0".equals(report_object_type) || "1".equals(report_object_type)) { // 用户举报
			reportTypeList = getResources().getStringArray(
					R.array.report_user_type);
		} else { // 其他内容举报
			reportTypeList = getResources().getStringArray(
					R.array.report_article_type);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reportTypeList);
		// 设置下拉列表的风格
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		report_type.setAdapter(adapter);
		report_type.setPrompt(getResources().getString(
				R.string.tip_me_report_type_choice));
	}

	@Override
	protected void initEvents() {
		report_type
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Stores the position, not the label text, so the server receives an index
						// into whichever array was loaded.
						report_type_id = (position + "");
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		apiResut = new HttpAPIRequester(this);

	}

	private void submit() {
		// Passes null for both leading arguments and only the report URL.
		apiResut.execute(null, null,
				URLConstant.ME_SETTING_SUGGEST_SUBMIT_REPORT_URL);
	}

	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code,
			String url) {
		dismissLoadingDialog();
		// Only ret_ok shows the success toast and closes the screen; any other code just hides the
		// loading dialog, leaving the form open for another try.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			showCustomToast(R.string.tip_me_report_success);
			defaultFinish();
		}
	}

	@Override
	public void onFailed(Exception e) {
		// A failure only hides the dialog; no message is shown and the typed text stays in place.
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {

		Map<String, Object> apiParams = new HashMap<String, Object>();
		// reportType is null if no selection event has arrived yet; content is trimmed, so leading
		// and trailing whitespace is not sent.
		apiParams.put("reporter", MobileApplication.self.account); // 举报人用户账号
		apiParams.put("reportType", report_type_id); // 举报内容类型
		apiParams.put("objectType", report_object_type); // 举报对象类型
		apiParams.put("objectId", report_object_id); // 举报对象id
		apiParams.put("content", report_content_view.getText().toString()
				.trim()); // 举报内容

		return apiParams;
	}

	@Override
	public void onRequest() {
		// Shown here and hidden in both onSuccess and onFailed.
		showLoadingDialog(R.string.doing_label);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON: {
			defaultFinish();
			break;
		}

		case R.id.TOP_RIGHT_BUTTON: { // 提交举报
			submit();
			break;
		}
		}
	}
}
