/*
 * Collects search criteria for trip search (index 0) or gossip search (index 1) and returns them
 * to the caller as the activity result. The launching intent must carry an int "index" and a
 * SerializableMap under "map" with the previous criteria. initViews reads both, chooses which rows
 * are visible and copies the stored values into the widgets. Age comes from a list dialog that
 * keeps the shown name and stores the code in agerangeValue. The date comes from a
 * DatePickerFragment that writes the activity's query_tv_time. On query, getQueryParams builds a
 * new map, which is wrapped in a SerializableMap, placed in the result intent under "map", and the
 * activity then finishes.
 */
package com.peltara.wx.microtrip.query;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.microtrip.manager.SerializableMap;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MicrotripQueryActivity extends BaseFragmentActivity
		implements View.OnClickListener {

	private TextView query_title;
	private LinearLayout layout_query_back;
	private LinearLayout layout_query_sex;
	private LinearLayout layout_query_age;
	private LinearLayout layout_query_time;
	private HandyTextView query_tv_time;
	private LinearLayout layout_query_destinition;
	private LinearLayout layout_query_trafficno;
	private LinearLayout layout_query_avtiveproject;
	private RadioGroup query_rg_sex;
	private RadioButton query_radiobutton_male;
	private RadioButton query_radiobutton_female;
	private HandyTextView query_htv_age;
	private EditText query_et_account;
	private EditText query_et_destinition;
	private EditText query_et_trafficno;
	private EditText query_et_avtiveproject;
	private Button btnClear;

	/**
	 * Hidden in initViews, but still given a click listener; clicking it returns the criteria the
	 * same way the query button does.
	 */
	private LinearLayout layout_query;
	/**
	 * Parallel arrays: agerangeNames[i] is displayed and agerangeValues[i] is the code sent as
	 * "age", so their order and length must match.
	 */
	private String[] agerangeNames;
	private String[] agerangeValues;
	private SimpleListDialog mSimpleListDialog;
	private Context context;

	/**
	 * Search mode read from the intent. Only 0 and 1 change the layout or restore values; any
	 * other value leaves the rows as the layout defines them.
	 */
	private int index; // 参照值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microtrip_query);
		// initViews must run before initEvents, because initEvents attaches listeners to the views
		// it looks up, btnClear among them.
		initViews();
		initEvents();

	}

	/**
	 * Replaced in initViews by the map carried in the intent.
	 */
	Map map = new HashMap();

	@Override
	protected void initViews() {
		context = this;
		agerangeNames = context.getResources().getStringArray(R.array.agerange_name);
		agerangeValues = context.getResources().getStringArray(R.array.agerange_value);

		layout_query_back = (LinearLayout) findViewById(R.id.layout_query_back);
		query_title = (TextView) findViewById(R.id.query_title);
		layout_query_sex = (LinearLayout) findViewById(R.id.layout_query_sex);
		layout_query_age = (LinearLayout) findViewById(R.id.layout_query_age);
		layout_query_time = (LinearLayout) findViewById(R.id.layout_query_time);
		query_tv_time = (HandyTextView) findViewById(R.id.query_tv_time);
		layout_query_destinition = (LinearLayout) findViewById(R.id.layout_query_destinition);
		layout_query_trafficno = (LinearLayout) findViewById(R.id.layout_query_trafficno);
		layout_query_avtiveproject = (LinearLayout) findViewById(R.id.layout_query_avtiveproject);
		query_rg_sex = (RadioGroup) findViewById(R.id.query_rg_sex);
		query_radiobutton_male = (RadioButton) findViewById(R.id.query_radiobutton_male);
		query_radiobutton_female = (RadioButton) findViewById(R.id.query_radiobutton_female);
		query_htv_age = (HandyTextView) findViewById(R.id.query_htv_age);
		query_et_account = (EditText) findViewById(R.id.query_et_account);
		query_et_destinition = (EditText) findViewById(R.id.query_et_destinition);
		query_et_trafficno = (EditText) findViewById(R.id.query_et_trafficno);
		query_et_avtiveproject = (EditText) findViewById(R.id.query_et_avtiveproject);
		layout_query = (LinearLayout) findViewById(R.id.layout_query);
		layout_query.setVisibility(View.GONE);

		// Requires extras with a SerializableMap under "map"; if they are absent, bundle or smap
		// is null and the calls below throw.
		Bundle bundle = getIntent().getExtras();
		index = bundle.getInt("index");
		SerializableMap smap = (SerializableMap) bundle.get("map");
		map = smap.getMap();

		// Trip mode shows the destination and traffic-number rows and restores sex, age,
		// destination, trafficNo and visitTime.
		if (index == 0) { // 出行检索
			query_title.setText("出行检索");
			query_tv_time.setHint("请选择出行时间");
			layout_query_destinition.setVisibility(View.VISIBLE);
			layout_query_trafficno.setVisibility(View.VISIBLE);
			if (map.get("sex") != null) {
				if (map.get("sex").toString().equals("1")) {
					query_radiobutton_male.setChecked(true);
				} else if (map.get("sex").toString().equals("0")) {
					query_radiobutton_female.setChecked(true);
				}

			}
			if (map.get("age") != null) {
				agerangeValue = map.get("age").toString();
				// This local index is the age position and shadows the mode field only inside the
				// block; a code at position 3 of agerangeValues shows agerangeNames[3].
				int index = StringUtils.searchCharIndex(agerangeValues, agerangeValue);
				query_htv_age.setText(agerangeNames[index]);
			}
			if (map.get("destination") != null) {
				query_et_destinition.setText(map.get("destination").toString());
			}
			if (map.get("trafficNo") != null) {
				query_et_trafficno.setText(map.get("trafficNo").toString());
			}
			if (map.get("visitTime") != null) {
				query_tv_time.setText(map.get("visitTime").toString());
			}

		} else if (index == 1) {// 微八卦检索
			// Gossip mode hides the time row and restores sex, age and createAccount.
			query_title.setText("微八卦检索");
			layout_query_time.setVisibility(View.GONE);
			if (map.get("sex") != null) {
				if (map.get("sex").toString().equals("1")) {
					query_radiobutton_male.setChecked(true);
				} else if (map.get("sex").toString().equals("0")) {
					query_radiobutton_female.setChecked(true);
				}

			}
			if (map.get("age") != null) {
				agerangeValue = map.get("age").toString();
				int index = StringUtils.searchCharIndex(agerangeValues, agerangeValue);
				query_htv_age.setText(agerangeNames[index]);
			}
			if (map.get("createAccount") != null) {
				query_et_account.setText(map.get("createAccount").toString());
			}
		}
		btnClear = (Button) findViewById(R.id.btn_clear);
	}

	@Override
	protected void initEvents() {
		layout_query_back.setOnClickListener(this);
		layout_query.setOnClickListener(this);
		// The picker is shown without a target fragment and reaches this activity through
		// getActivity.
		layout_query_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v4.app.DialogFragment newFragment = new DatePickerFragment();
				newFragment.show(getSupportFragmentManager(), "datePicker");
			}
		});
		btnClear.setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
		layout_query_age.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_query_back:
			defaultFinish();
			break;
		case R.id.layout_query:
			// Builds the same result as btn_query: the current criteria wrapped in a
			// SerializableMap under "map".
			SerializableMap mymap = new SerializableMap();
			mymap.setMap(getQueryParams()); // 将map数据添加到封装的myMap中
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("map", mymap);
			intent.putExtras(bundle);
			// The result code is ARTICLE_TYPE_GOSSIPY parsed to an int in both modes.
			setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY), intent);
			defaultFinish();
			break;
		case R.id.layout_query_age:
			// Picking position p shows agerangeNames[p] and stores agerangeValues[p] as the code
			// getQueryParams sends; the adapter and listener are set again on every open.
			if (mSimpleListDialog == null) {
				mSimpleListDialog = new SimpleListDialog(context);
			}
			mSimpleListDialog.setTitle("请选择年龄范围");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context, agerangeNames));
			mSimpleListDialog
					.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
						@Override
						public void onItemClick(int position) {
							query_htv_age.setText(agerangeNames[position]);
							agerangeValue = agerangeValues[position];
						}
					});
			mSimpleListDialog.show();
			break;
		case R.id.btn_query:
			SerializableMap mymap1 = new SerializableMap();
			mymap1.setMap(getQueryParams()); // 将map数据添加到封装的myMap中
			Intent intent1 = new Intent();
			Bundle bundle1 = new Bundle();
			bundle1.putSerializable("map", mymap1);
			intent1.putExtras(bundle1);
			setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY), intent1);
			defaultFinish();
		case R.id.btn_clear:
			clearAllQueryCon();
			break;
		}
	}

	private String agerangeValue = "";

	/**
	 * Builds a new map with only the criteria that have a value. Unlike the fragment's getParams,
	 * it adds createAccount, has no interests or activity point, and never adds articleType, so an
	 * empty form returns an empty map.
	 */
	private Map getQueryParams() {
		Map<String, String> map = new HashMap<String, String>();

		int btId = query_rg_sex.getCheckedRadioButtonId(); // sex
		if (btId == R.id.query_radiobutton_male) {
			map.put("sex", "1");
		} else if (btId == R.id.query_radiobutton_female) {
			map.put("sex", "0");
		}

		// Presence is checked on the displayed age name, but the value sent is agerangeValue.
		if (!TextUtils.isEmpty(query_htv_age.getText().toString())) { // age
			map.put("age", agerangeValue);
		}

		// Trimmed text, so input made only of whitespace is left out.
		if (!TextUtils.isEmpty(query_et_account.getText().toString().trim())) { // account
			map.put("createAccount", query_et_account.getText().toString().trim());
		}

		if (!TextUtils.isEmpty(query_tv_time.getText().toString().trim())) { // 出发时间
			map.put("visitTime", query_tv_time.getText().toString().trim());
		}

		if (!TextUtils.isEmpty(query_et_destinition.getText().toString().trim())) { // 目的地
			map.put("destination", query_et_destinition.getText().toString().trim());
		}

		if (!TextUtils.isEmpty(query_et_trafficno.getText().toString().trim())) { // 交通班次
			map.put("trafficNo", query_et_trafficno.getText().toString().trim());
		}
		if (!TextUtils.isEmpty(query_et_avtiveproject.getText().toString().trim())) { // 活动项目
			map.put("activeproject", query_et_avtiveproject.getText().toString().trim());
		}
		return map;
	}

	/**
	 * Hides the soft keyboard of the window holding edt; it does nothing when there is no window
	 * token and swallows any exception.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}

	}

	/** 清除检索所有条件 */
	public void clearAllQueryCon() {
		// Resets every widget getQueryParams reads.
		query_rg_sex.clearCheck();// sex
		// Emptying the age text drops "age" from getQueryParams, even though agerangeValue keeps its
		// last code.
		query_htv_age.setText("");// age
		query_et_account.setText("");// account
		query_tv_time.setText("");// visitTime
		query_et_destinition.setText("");
		query_et_trafficno.setText("");
		query_et_avtiveproject.setText("");

	}

	/**
	 * Static, so the framework can re-create it; it writes query_tv_time of the hosting activity.
	 */
	public static class DatePickerFragment extends android.support.v4.app.DialogFragment
			implements DatePickerDialog.OnDateSetListener {

		/**
		 * Year, 1-based month and day of the last pick; they hold 1970, 0 and 0 until onDateSet
		 * runs.
		 */
		int _year = 1970;
		int _month = 0;
		int _day = 0;

		/**
		 * Set by the custom buttons before onDateSet runs; it decides whether onDateSet writes the
		 * date or empties the field.
		 */
		boolean isOkClick = false;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);

			// Back presses and touches outside the dialog cancel it.
			picker.setCancelable(true);
			// 点击框外是否取消
			picker.setCanceledOnTouchOutside(true);
			// Replacing the positive button sends confirmation through this listener. It sets
			// isOkClick first and then calls onDateSet itself with the picker's current year,
			// month and day.
			picker.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isOkClick = true;
							DatePicker dp = ((DatePickerDialog) dialog).getDatePicker();
							onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
						}
					});
			// The negative button only clears isOkClick, so any later onDateSet call empties
			// query_tv_time.
			picker.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							isOkClick = false;
						}
					});
			return picker;
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			_year = year;
			// The picker counts months from 0, so 1 is added: a monthOfYear of 0 (January) is
			// shown as "1月".
			_month = monthOfYear + 1;
			_day = dayOfMonth;

			// Only a confirmed pick writes the formatted date. Any other call empties the field,
			// and getQueryParams then leaves out visitTime.
			if (isOkClick) { // 点击确定
				((MicrotripQueryActivity) getActivity()).query_tv_time.setText(_year + "年" + _month + "月" + _day + "日");
			} else { // 点击取消
				((MicrotripQueryActivity) getActivity()).query_tv_time.setText("");
			}

		}

		/**
		 * Joins the numbers without padding or separators, so month 1 with day 12 and month 11
		 * with day 2 both give the year followed by "112".
		 */
		private String getValue() {
			return "" + _year + _month + _day;
		}

	}

}
