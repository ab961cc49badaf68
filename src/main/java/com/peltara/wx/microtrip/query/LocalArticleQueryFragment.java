/*
 * Lets the user enter criteria for a local-article search and turns them into a string map. The
 * criteria are sex, age range, interests, activity time, destination, traffic number, activity
 * project and activity point. A previous criteria map handed in through setMap is copied back into
 * the widgets by initViews and onViewCreated, so setMap has to be called before the view is built.
 * Age is picked from a list dialog that shows a name and stores its code in agerangeValue. The
 * date comes from a DatePickerFragment that writes query_tv_time through its target fragment. The
 * query button asks QueryArticleActivity to run queryAction once validateData passes, and
 * getParams reads the current widget contents.
 */
package com.peltara.wx.microtrip.query;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LocalArticleQueryFragment extends BaseFragment implements View.OnClickListener{


	private LinearLayout layout_query_sex;
	private LinearLayout layout_query_age;
	private LinearLayout layout_query_time;
	private HandyTextView query_tv_time;
	private LinearLayout layout_query_destinition;
	private LinearLayout layout_query_trafficno;
	private LinearLayout layout_query_avtiveproject;
	private LinearLayout layout_query_avtivepoint;
	private RadioGroup query_rg_sex;
	private RadioButton query_radiobutton_male;
	private RadioButton query_radiobutton_female;
	private HandyTextView query_htv_age;
	private EditText query_et_interests;
	private EditText query_et_destinition;
	private EditText query_et_trafficno;
	private EditText query_et_avtiveproject;
	private EditText query_et_avtivepoint;
	private Button btnClear;
	/**
	 * Parallel arrays loaded from resources: agerangeNames[i] is shown to the user and
	 * agerangeValues[i] is the code sent as "age", so both arrays must keep the same order and
	 * length.
	 */
	private String[] agerangeNames;
	private String[] agerangeValues;
	/**
	 * Created on the first age click and then reused; its adapter and listener are set again on
	 * every open.
	 */
	private SimpleListDialog mSimpleListDialog;

	int mYear;
	int mMonth;
	int mDay;
	private Calendar c = null;
	int timeFlag;
	/**
	 * Criteria to restore into the widgets, replaced as a whole by setMap; initViews reads it
	 * without a null check, unlike onViewCreated.
	 */
	Map map = new HashMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_localarticlequery, container, false);
		return super.onCreateView(inflater, container, savedInstanceState); // 必须放到后面
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Restores label, activepoint, destination and trafficNo, and sets sex, age and visitTime
		// again with the same values initViews uses.
		if (map != null) {
			if (map.get("sex") != null) {
				// Sex codes: "1" checks male and "0" checks female; any other value leaves the
				// group unchanged.
				if (map.get("sex").toString().equals("1")) {
					query_radiobutton_male.setChecked(true);
				} else if (map.get("sex").toString().equals("0")) {
					query_radiobutton_female.setChecked(true);
				}

			}
			if (map.get("age") != null) {
				// Keeps the stored code in agerangeValue so getParams sends it again even if the
				// age dialog is never reopened; the displayed name is taken at the code's
				// position, e.g. a code at position 2 of agerangeValues shows agerangeNames[2].
				agerangeValue = map.get("age").toString();

				int index = StringUtils.searchCharIndex(agerangeValues, agerangeValue);
				query_htv_age.setText(agerangeNames[index]);
			}
			if (map.get("label") != null) {
				query_et_interests.setText(map.get("label").toString());
			}
			if (map.get("activepoint") != null) {
				query_et_avtivepoint.setText(map.get("activepoint").toString());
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
		}
	}

	@Override
	protected void initViews() {
		agerangeNames = getActivity().getResources().getStringArray(R.array.agerange_name);
		agerangeValues = getActivity().getResources().getStringArray(R.array.agerange_value);

		layout_query_sex = (LinearLayout) findViewById(R.id.layout_query_sex);
		layout_query_age = (LinearLayout) findViewById(R.id.layout_query_age);
		layout_query_time = (LinearLayout) findViewById(R.id.layout_query_time);
		query_tv_time = (HandyTextView) findViewById(R.id.query_tv_time);
		layout_query_destinition = (LinearLayout) findViewById(R.id.layout_query_destinition);
		layout_query_trafficno = (LinearLayout) findViewById(R.id.layout_query_trafficno);
		layout_query_avtiveproject = (LinearLayout) findViewById(R.id.layout_query_avtiveproject);
		layout_query_avtivepoint = (LinearLayout) findViewById(R.id.layout_query_avtivepoint);
		query_rg_sex = (RadioGroup) findViewById(R.id.query_rg_sex);
		query_radiobutton_male = (RadioButton) findViewById(R.id.query_radiobutton_male);
		query_radiobutton_female = (RadioButton) findViewById(R.id.query_radiobutton_female);
		query_htv_age = (HandyTextView) findViewById(R.id.query_htv_age);
		query_et_interests = (EditText) findViewById(R.id.query_et_interests);
		query_et_destinition = (EditText) findViewById(R.id.query_et_destinition);
		query_et_trafficno = (EditText) findViewById(R.id.query_et_trafficno);
		query_et_avtiveproject = (EditText) findViewById(R.id.query_et_avtiveproject);
		query_et_avtivepoint = (EditText) findViewById(R.id.query_et_avtivepoint);

		// The shared layout is set up here for local articles, with the activity-time hint and the
		// activity project and activity point rows made visible.
		query_tv_time.setHint("活动时间");
		layout_query_avtiveproject.setVisibility(View.VISIBLE);
		layout_query_avtivepoint.setVisibility(View.VISIBLE);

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
		if (map.get("visitTime") != null) {
			query_tv_time.setText(map.get("visitTime").toString());
		}
		// activeproject is restored only here and not in onViewCreated.
		if (map.get("activeproject") != null) {
			query_et_avtiveproject.setText(map.get("activeproject").toString());
		}

		btnClear = (Button) findViewById(R.id.btn_clear);

	}

	@Override
	protected void initEvents() {
		// Setting this fragment as the picker's target is what lets onDateSet reach query_tv_time.
		layout_query_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.support.v4.app.DialogFragment newFragment = new DatePickerFragment();
				newFragment.setTargetFragment(LocalArticleQueryFragment.this, 0);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});
		// Clicks on clear, age and query are all sent to onClick below, which picks the action by
		// view id.
		btnClear.setOnClickListener(this);
		layout_query_age.setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
	}

	/**
	 * Static, so the framework can re-create it; onDateSet reaches query_tv_time through the
	 * target fragment.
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

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			// Calendar.MONTH counts from 0 (January is 0), which is the same convention
			// DatePickerDialog uses.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			_year = year;
			// The picker reports months from 0, so 1 is added: a monthOfYear of 2 is stored as 3
			// and shown as "3月".
			_month = monthOfYear + 1;
			_day = dayOfMonth;

			// If getTargetFragment returns null or a fragment of another type, nothing is written.
			if (getTargetFragment() instanceof LocalArticleQueryFragment) {
				((LocalArticleQueryFragment) getTargetFragment()).query_tv_time.setText(_year + "年" + _month + "月" + _day + "日");
			}

		}

		private String getValue() {
			// Joins the three numbers with no padding or separators, so month 1 with day 12 and
			// month 11 with day 2 both give the year followed by "112".
			return "" + _year + _month + _day;
		}

	}

	protected void init() {
	}

	/**
	 * Returns the object stored by setMap, not the current widget state; getParams builds that.
	 */
	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Picking position p shows agerangeNames[p] and stores agerangeValues[p] as the code
		// getParams will send.
		case R.id.layout_query_age:
			if (mSimpleListDialog == null) {
				mSimpleListDialog = new SimpleListDialog(getActivity());
			}
			mSimpleListDialog.setTitle("请选择年龄范围");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(getActivity(), agerangeNames));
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
		case R.id.btn_clear:
			clearAllQueryCon();
			break;
		case R.id.btn_query:
			// The query runs only when validation passes, and the cast requires the host to be a
			// QueryArticleActivity. The case then falls into default, which does nothing more.
			if (validateData()) {
				((QueryArticleActivity) getActivity()).queryAction();
			}
		default:
			break;
		}
	}

	/***
	 * 检索前验证数据 true:验证通过 false:验证不通过
	 */
	public boolean validateData() {
		// Empty interests always pass. Non-empty interests pass only when the current user's own
		// label on QueryArticleActivity.self is filled; otherwise a toast is shown and false is
		// returned.
		boolean flag = true;
		// 校验 兴趣栏 填写时，个人信息 是否完善
		if (!TextUtils.isEmpty(query_et_interests.getText().toString())) {
			if (TextUtils.isEmpty(((QueryArticleActivity) getActivity()).self.label)) {
				flag = false;
				showCustomToast("请先完善兴趣爱好才能检索别人的信息");
			}
		}
		return flag;
	}

	/**
	 * Code of the chosen age range, set by the age dialog or restored from map, and paired with
	 * the name shown in query_htv_age.
	 */
	private String agerangeValue = "";

	public Map getParams() {
		// A new map is built on each call, and keys are added only for fields that have a value.
		Map<String, String> map = new HashMap<String, String>();


		int btId = query_rg_sex.getCheckedRadioButtonId(); // sex
		if (btId == R.id.query_radiobutton_male) {
			map.put("sex", "1");
		} else if (btId == R.id.query_radiobutton_female) {
			map.put("sex", "0");
		}

		// Presence is tested on the displayed age name while the value sent is agerangeValue, so
		// clearing the text is what removes "age".
		if (!TextUtils.isEmpty(query_htv_age.getText().toString())) { // age
			map.put("age", agerangeValue);
		}

		// Text fields are trimmed, so input made only of whitespace counts as empty and is left
		// out.
		if (!TextUtils.isEmpty(query_et_interests.getText().toString().trim())) { // 兴趣
			map.put("label", query_et_interests.getText().toString().trim());
		}

		if (!TextUtils.isEmpty(query_tv_time.getText().toString().trim())) { // 活动时间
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
		if (!TextUtils.isEmpty(query_et_avtivepoint.getText().toString().trim())) { // 活动地点
			map.put("activepoint", query_et_avtivepoint.getText().toString().trim());
		}
		// articleType is added only when at least one criterion is present, so an untouched form
		// still returns an empty map.
		if(map.size()>0){
		map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
		}
		return map;
	}

	/**
	 * Hides the soft keyboard of the window holding edt; nothing happens when the view has no
	 * window token, and any exception is swallowed.
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}

	}

	/** 清除检索所有条件 */
	public void clearAllQueryCon() {
		// Resets every widget getParams reads; agerangeValue keeps its code but is ignored once
		// the age text is empty.
		query_rg_sex.clearCheck();// sex
		query_htv_age.setText("");// age
		query_et_interests.setText("");// interests
		query_tv_time.setText("");// visitTime
		query_et_avtivepoint.setText("");// activepoint
		query_et_destinition.setText("");
		query_et_trafficno.setText("");
		query_et_avtiveproject.setText("");

	}

}
