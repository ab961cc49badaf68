/*
 * Search form for trip articles covering sex, age range, interests, travel date, departure,
 * destination, traffic number, active project and hotel. The hosting QueryArticleActivity may pass
 * earlier criteria through setMap, and initViews and onViewCreated copy them back into the
 * widgets. The query button runs validateData, then asks the activity to finish through
 * queryAction, which reads getParams to build its result. Age uses two resource arrays, names and
 * values, matched by position. DatePickerFragment writes the chosen date straight into
 * query_tv_time.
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

/**
 *  异地微行动查询
 */
public class TripArticleQueryFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout layout_query_sex, 
						 layout_query_age, 
						 layout_query_time, 
						 layout_query_destinition,
						 layout_query_trafficno,
						 layout_query_avtiveproject,
						 layout_query_departure,
						 layout_query_hotel;
	
	private RadioGroup query_rg_sex;
	private RadioButton query_radiobutton_male,
						query_radiobutton_female;
	
	private HandyTextView query_htv_age, 
						  query_tv_time;

	private EditText query_et_interests, 
					 query_et_destinition, 
					 query_et_trafficno, 
					 query_et_avtiveproject, 
					 query_et_departure, 
					 query_et_hotel;
	
	private Button btnClear;
	
	/**
	 * Earlier criteria, keyed as getParams writes them. The empty default lets initViews read it
	 * without a check when nothing was passed; initViews has no null check, so setMap must not be
	 * given null.
	 */
	Map map = new HashMap();
	
	private SimpleListDialog mSimpleListDialog;
	/**
	 * Parallel arrays from R.array.agerange_name and R.array.agerange_value: position i of the
	 * first is the label for position i of the second.
	 */
	private String[] agerangeNames,
					 agerangeValues;
	private int index;
	/**
	 * Value of the chosen age range; getParams sends it only while query_htv_age shows text.
	 */
	private String agerangeValue = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in mView rather than returned; the returned view comes from
		// the base class.
		mView = inflater.inflate(R.layout.fragment_triparticlequery, container, false);
		return super.onCreateView(inflater, container, savedInstanceState); 
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Re-applies the saved criteria once the view exists; unlike initViews, this pass also
		// restores label and departure.
		if (map != null) {
			if(map.get("sex") != null){
				if (map.get("sex").toString().equals("1")) {
					query_radiobutton_male.setChecked(true);
				} else if (map.get("sex").toString().equals("0")) {
					query_radiobutton_female.setChecked(true);
				}
			}
			if(map.get("age") != null){
				agerangeValue = map.get("age").toString();
				// The saved value is looked up in agerangeValues and the name at the same position
				// is shown; a value at position 2 displays the third name.
				int index = StringUtils.searchCharIndex(agerangeValues, agerangeValue);
				query_htv_age.setText(agerangeNames[index]);
			}
			if(map.get("label") != null){
				query_et_interests.setText(map.get("label").toString());
			}
			if(map.get("departure") != null){
				query_et_departure.setText(map.get("departure").toString());
			}
			if(map.get("destination") != null){
				query_et_destinition.setText(map.get("destination").toString());
			}
			if(map.get("trafficNo") != null){
				query_et_trafficno.setText(map.get("trafficNo").toString());
			}
			if(map.get("visitTime") != null){
				query_tv_time.setText(map.get("visitTime").toString());
			}
			if(map.get("hotel") != null){
				query_et_hotel.setText(map.get("hotel").toString());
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
		layout_query_departure = (LinearLayout) findViewById(R.id.layout_query_departure);
		layout_query_hotel = (LinearLayout) findViewById(R.id.layout_query_hotel);
		
		query_rg_sex = (RadioGroup) findViewById(R.id.query_rg_sex);
		query_radiobutton_male = (RadioButton) findViewById(R.id.query_radiobutton_male);
		query_radiobutton_female = (RadioButton) findViewById(R.id.query_radiobutton_female);
		
		query_htv_age = (HandyTextView) findViewById(R.id.query_htv_age);
		query_et_interests = (EditText) findViewById(R.id.query_et_interests);
		query_et_destinition = (EditText) findViewById(R.id.query_et_destinition);
		query_et_trafficno = (EditText) findViewById(R.id.query_et_trafficno);
		query_et_avtiveproject = (EditText) findViewById(R.id.query_et_avtiveproject);
		query_et_departure = (EditText) findViewById(R.id.query_et_departure);
		query_et_hotel = (EditText) findViewById(R.id.query_et_hotel);
		
		query_tv_time.setHint("出行时间");
		// The trip form shows the destination, traffic number and departure rows.
		layout_query_destinition.setVisibility(View.VISIBLE);
		layout_query_trafficno.setVisibility(View.VISIBLE);
		layout_query_departure.setVisibility(View.VISIBLE);
		// Same restore as in onViewCreated, minus label and departure, done while views are first
		// bound.
		if(map.get("sex") != null){
			if (map.get("sex").toString().equals("1")) {
				query_radiobutton_male.setChecked(true);
			} else if (map.get("sex").toString().equals("0")) {
				query_radiobutton_female.setChecked(true);
			}
		}
		if(map.get("age") != null){
			agerangeValue = map.get("age").toString();
			int index = StringUtils.searchCharIndex(agerangeValues, agerangeValue);
			query_htv_age.setText(agerangeNames[index]);
		}
		if(map.get("destination") != null){
			query_et_destinition.setText(map.get("destination").toString());
		}
		if(map.get("trafficNo") != null){
			query_et_trafficno.setText(map.get("trafficNo").toString());
		}
		if(map.get("visitTime") != null){
			query_tv_time.setText(map.get("visitTime").toString());
		}
		if(map.get("hotel") != null){
			query_et_hotel.setText(map.get("hotel").toString());
		}
		
		btnClear = (Button)findViewById(R.id.btn_clear);
	}

	@Override
	protected void initEvents() {
		layout_query_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports back through its target fragment, so setTargetFragment must
				// come before show.
				DialogFragment fragment = new DatePickerFragment();
				fragment.setTargetFragment(TripArticleQueryFragment.this, 0);
                fragment.show(TripArticleQueryFragment.this.getFragmentManager(), "datePicker");
			}
		});
		btnClear.setOnClickListener(this);
		layout_query_age.setOnClickListener(this);
		findViewById(R.id.btn_query).setOnClickListener(this);
	}
	
	/**
	 * Static, with an empty public constructor, because the framework recreates fragments by
	 * reflection; it reaches the form only through getTargetFragment.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
  
        int _year = 1970;  
        int _month = 0;  
        int _day = 0;  
		public DatePickerFragment() {
		}
  
        @Override  
        public Dialog onCreateDialog(Bundle savedInstanceState) {  
            final Calendar c = Calendar.getInstance();  
            int year = c.get(Calendar.YEAR);  
            int month = c.get(Calendar.MONTH);  
            int day = c.get(Calendar.DAY_OF_MONTH);  
  
              
            // The dialog opens on the current date.
            return new DatePickerDialog(getActivity(), this, year, month,day);  
        }  
  
        @Override  
        public void onDateSet(DatePicker view, int year, int monthOfYear,  
                int dayOfMonth) {  
              
            _year = year;  
            // DatePicker months are zero-based, so monthOfYear 2 is stored as 3.
            _month = monthOfYear + 1;  
            _day = dayOfMonth;  
              
            // Skips the write when the target is missing or of another type. The text written,
            // with 年, 月 and 日 after year, month and day, is what getParams later sends as
            // visitTime.
            if (getTargetFragment() instanceof TripArticleQueryFragment) {
                ((TripArticleQueryFragment) getTargetFragment()).query_tv_time.setText(_year+"年"+_month+"月"+_day+"日");  
            }
          
      
        }  
          
        private String getValue() {  
            return "" + _year + _month + _day;  
        }  
    } 

	/**
	 * Builds a new map on each call from the current widgets. A key is added only when its field
	 * has text left after trimming, or when a sex button is checked ("1" male, "0" female).
	 * articleType is added only if at least one criterion was set. An empty form returns an empty
	 * map; filling only the hotel returns hotel plus articleType.
	 */
	public Map getParams(){
		Map map = new HashMap();
		
		int btId = query_rg_sex.getCheckedRadioButtonId();
		if(btId == R.id.query_radiobutton_male){
			map.put("sex", "1");
		} else if(btId == R.id.query_radiobutton_female){
			map.put("sex", "0");
		}
		// The age text is not trimmed and gates agerangeValue, so clearing that text is enough to
		// drop the age criterion.
		if(!TextUtils.isEmpty(query_htv_age.getText().toString())){
			map.put("age", agerangeValue);
		}
		if(!TextUtils.isEmpty(query_et_interests.getText().toString().trim())){
			map.put("label", query_et_interests.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_tv_time.getText().toString().trim())){
			map.put("visitTime", query_tv_time.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_et_departure.getText().toString().trim())){
			map.put("departure", query_et_departure.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_et_destinition.getText().toString().trim())){
			map.put("destination", query_et_destinition.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_et_trafficno.getText().toString().trim())){
			map.put("trafficNo", query_et_trafficno.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_et_avtiveproject.getText().toString().trim())){
			map.put("activeproject", query_et_avtiveproject.getText().toString().trim());
		}
		if(!TextUtils.isEmpty(query_et_hotel.getText().toString().trim())){
			map.put("hotel", query_et_hotel.getText().toString().trim());
		}
		
		if(map.size() > 0){
			map.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);
		}
		
		return map;
	}
	
	/**
	 * Hides the soft keyboard for the window holding edt; a view with no window token is skipped,
	 * and any exception is ignored.
	 */
	private void hideIM(View edt) {  
        try {  
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            IBinder windowToken = edt.getWindowToken();  
            if (windowToken != null) {  
                im.hideSoftInputFromWindow(windowToken, 0);  
            }  
  
        } catch (Exception e) {  
        }  
  
    }

	@Override
	protected void init() {

	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layout_query_age: // 选择年龄范围
			// The dialog is built once and reused, but its title, adapter and listener are reset
			// on every open.
			if (mSimpleListDialog == null) {
				mSimpleListDialog = new SimpleListDialog(getActivity());
			}
			mSimpleListDialog.setTitle("请选择年龄范围");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(getActivity(), agerangeNames));
			mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// position indexes both arrays, keeping the shown name and the stored
						// value in step.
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
			// Only a passing validation hands control to the activity, which then reads getParams.
			if(validateData()){
				((QueryArticleActivity)getActivity()).queryAction();
			}
			break;
		}
	}
	
	/**
	 * Blocks the search with a toast when interests were entered but the current user's own label
	 * is empty; with the interests field empty it returns true.
	 */
	public boolean validateData(){
		
		if(!TextUtils.isEmpty(query_et_interests.getText().toString())){
			if(TextUtils.isEmpty(((QueryArticleActivity)getActivity()).self.label)){
				showCustomToast("请先完善兴趣爱好才能检索别人的信息");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Resets every widget. agerangeValue keeps its old value but is ignored once the age text is
	 * empty, and the saved map is left unchanged.
	 */
	public void clearAllQueryCon(){
		query_rg_sex.clearCheck();
		query_htv_age.setText("");
		query_et_interests.setText("");
		query_tv_time.setText("");
		query_et_departure.setText("");
		query_et_destinition.setText("");
		query_et_trafficno.setText("");
		query_et_avtiveproject.setText("");
		query_et_hotel.setText("");
	}

}
