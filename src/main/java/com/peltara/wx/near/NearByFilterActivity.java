/*
 * Lets the user edit a set of nearby-people filters and hands them back to the calling screen as a
 * key/value map. The caller passes its current filters as a SerializableMap under the extra "map",
 * and initViews copies each known key into the matching radio button, picker label or text field.
 * Picker rows open a shared list dialog or a city selection screen, and each choice updates both
 * the visible text and, where there is one, the code held in professionNum or agerangeValue. When
 * the query button is pressed, validateData checks that the signed-in user has filled in every
 * profile field they are filtering on. getQueryParam then rebuilds the map from the controls, and
 * the map is returned with RESULT_OK before the screen finishes.
 */
package com.peltara.wx.near;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.myspase.CitySelActivity;
import com.peltara.wx.microtrip.manager.SerializableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NearByFilterActivity extends BaseFragmentActivity implements View.OnClickListener, SimpleListDialog.onSimpleListItemClickListener {
    private Context context;
    private Button btnClear;
    private LinearLayout filter_ll_city;
    private HandyTextView filter_htv_age;
    private LinearLayout filter_ll_profession;
    private HandyTextView filter_htv_profession;
    private HandyTextView filter_htv_personlabel;
    private HandyTextView filter_htv_city;
    /**
     * Signed-in user's profile, read once in initViews; validateData refuses a filter whenever the
     * matching field of this profile is empty.
     */
    private User self;
    /**
     * One dialog instance is shared by the profession, label and age pickers, so each opener
     * resets the title, adapter and click listener before showing it.
     */
    private SimpleListDialog mSimpleListDialog;
    private RadioGroup filter_rg_gender;
    private RadioButton radioButtonGender;
    private RadioGroup filter_rg_occurrencetime;
    private RadioButton radioButtonOccurrencetime;
    private RadioButton radioButtonAge;
    private EditText filter_et_workarea;
    private EditText filter_et_officebuilding;
    private EditText filter_et_liftarea;
    private EditText filter_et_zone;
    private EditText filter_et_interests;
    private EditText filter_et_school;
    /**
     * Parallel arrays loaded from resources: the code at index i of professionNums belongs to the
     * name at index i of professionNames, and likewise for agerangeValues and agerangeNames. The
     * pickers and the prefill both rely on this alignment.
     */
    private String[] professionNums;
    private String[] professionNames;
    private String[] personlabels;
    private String[] agerangeValues;
    private String[] agerangeNames;
    /**
     * Request code for the city screen, matched again in onActivityResult.
     */
    public final static int REQUEST_CITY = 98;

    /**
     * Occurrence-time filters are sent in minutes, so one day is 1440 and three days 4320; the
     * prefill compares against these same numbers turned into strings.
     */
    int oneDayMinutes = 24 * 60;
    int threeDaysMinutes = oneDayMinutes * 3;

    /**
     * Codes behind the displayed profession and age-range names. They are sent only while the
     * matching label text is non-empty.
     */
    private String professionNum = "";
    private String agerangeValue = "";

    /**
     * Incoming filters; the map carried in the launch intent replaces this one and may be null,
     * hence the check before the prefill.
     */
    private Map map = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbyfilter);
        // initViews must run first, because initEvents attaches listeners to btnClear and the row
        // layouts that initViews looks up.
        initViews();
        initEvents();
    }

    @Override
    protected void initViews() {
        self = MobileApplication.self;
        context = NearByFilterActivity.this;
        professionNums = context.getResources().getStringArray(R.array.industry_num);
        professionNames = context.getResources().getStringArray(R.array.industry_name);
        personlabels = context.getResources().getStringArray(R.array.label_text);
        agerangeNames = context.getResources().getStringArray(R.array.agerange_name);
        agerangeValues = context.getResources().getStringArray(R.array.agerange_value);

        filter_rg_gender = (RadioGroup) findViewById(R.id.filter_rg_gender);
        filter_rg_occurrencetime = (RadioGroup) findViewById(R.id.filter_rg_occurrencetime);

        filter_htv_age = (HandyTextView) findViewById(R.id.filter_htv_age);

        filter_et_workarea = (EditText) findViewById(R.id.filter_et_workarea);
        filter_et_officebuilding = (EditText) findViewById(R.id.filter_et_officebuilding);
        filter_et_liftarea = (EditText) findViewById(R.id.filter_et_liftarea);
        filter_et_zone = (EditText) findViewById(R.id.filter_et_zone);
        filter_et_interests = (EditText) findViewById(R.id.filter_et_interests);
        filter_htv_personlabel = (HandyTextView) findViewById(R.id.filter_htv_personlabel);
        filter_et_school = (EditText) findViewById(R.id.filter_et_school);

        filter_ll_city = (LinearLayout) findViewById(R.id.filter_ll_city);
        filter_htv_city = (HandyTextView) findViewById(R.id.filter_htv_city);

        filter_ll_profession = (LinearLayout) findViewById(R.id.filter_ll_profession);
        filter_htv_profession = (HandyTextView) findViewById(R.id.filter_htv_profession);

        // The launch intent must carry extras with a SerializableMap under "map"; the prefill
        // below reads each key only when it is present.
        Bundle bundle = getIntent().getExtras();
        SerializableMap smap = (SerializableMap) bundle.get("map");
        map = smap.getMap();

        if (map != null) {
            if (map.get("sex") != null) {
                // Values are compared through toString, so the strings "1" and "0" and the
                // matching numbers both work; any other value leaves the gender group unchecked.
                if (map.get("sex").toString().equals("1")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_gender_male);
                    rb.setChecked(true);
                } else if (map.get("sex").toString().equals("0")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_gender_femal);
                    rb.setChecked(true);
                }
            }

            // getQueryParam stores lastUpTime as an Integer, and its toString, for example 1440
            // becoming "1440", equals the oneDayMinutes string built here. A returned map
            // therefore prefills the same button, while a value with no matching button leaves the
            // group unchecked.
            if (map.get("lastUpTime") != null) {
                if (map.get("lastUpTime").toString().equals("15")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_occurrencetime_15m);
                    rb.setChecked(true);
                } else if (map.get("lastUpTime").toString().equals("30")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_occurrencetime_30m);
                    rb.setChecked(true);
                }else if (map.get("lastUpTime").toString().equals(oneDayMinutes + "")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_occurrencetime_1d);
                    rb.setChecked(true);
                }else if (map.get("lastUpTime").toString().equals(threeDaysMinutes + "")) {
                    RadioButton rb = (RadioButton) findViewById(R.id.filter_radiobutton_occurrencetime_3d);
                    rb.setChecked(true);
                }
            }

            if (map.get("agerange") != null) {

                // The code is kept so an unchanged filter is sent back as it came. The name shown
                // is the one at the position where that code sits in agerangeValues.
                agerangeValue = map.get("agerange").toString();

                int index = StringUtils.searchCharIndex(agerangeValues,
                        agerangeValue);
                filter_htv_age.setText(agerangeNames[index]);
            }


            if (map.get("profession") != null) {
                // Same lookup as the age range, using professionNums for the position and
                // professionNames for the text.
                professionNum = map.get("profession").toString();

                int index = StringUtils.searchCharIndex(professionNums,
                        professionNum);
                filter_htv_profession.setText(professionNames[index]);
            }

            // The free-text interests field travels under the key "label", while the picked tag
            // travels under "personlabel".
            if (map.get("label") != null) {
                filter_et_interests.setText(map.get("label").toString());
            }

            if (map.get("personlabel") != null) {
                filter_htv_personlabel.setText(map.get("personlabel").toString());
            }

            if (map.get("workarea") != null) {
                filter_et_workarea.setText(map.get("workarea").toString());
            }

            if (map.get("officebuilding") != null) {
                filter_et_officebuilding.setText(map.get("officebuilding").toString());
            }

            // The field named liftarea is stored under the key "community", the same profile field
            // that validateData checks for it.
            if (map.get("community") != null) {
                filter_et_liftarea.setText(map.get("community").toString());
            }

            if (map.get("zone") != null) {
                filter_et_zone.setText(map.get("zone").toString());
            }

            if (map.get("school") != null) {
                filter_et_school.setText(map.get("school").toString());
            }

            if (map.get("city") != null) {
                filter_htv_city.setText(map.get("city").toString());
            }
        }
        btnClear = (Button) findViewById(R.id.btn_clear);
        LinearLayout layoutQuery = (LinearLayout) findViewById(R.id.layout_near_query);
        layoutQuery.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.layout_query_near_back);
        btnBack.setOnClickListener(this);
        // 屏蔽查询按钮
        LinearLayout layoutQuery = (LinearLayout) findViewById(R.id.layout_near_query);
        layoutQuery.setOnClickListener(this);
        // The query row is hidden, so results are only returned through btn_query.
        layoutQuery.setVisibility(View.GONE);
        btnClear.setOnClickListener(this);
        filter_ll_city.setOnClickListener(this);
        filter_ll_profession.setOnClickListener(this);
        // 标签
        LinearLayout filter_ll_personlabel = (LinearLayout) findViewById(R.id.filter_ll_personlabel);
        filter_ll_personlabel.setOnClickListener(this);
        // 年龄
        LinearLayout filter_ll_age = (LinearLayout) findViewById(R.id.filter_ll_age);
        filter_ll_age.setOnClickListener(this);
        // 查询按钮
        View btn_query = findViewById(R.id.btn_query);
        btn_query.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                // 清除所有查询条件
                clearAllQueryCon();
                break;
            case R.id.btn_query:
                // Nothing is returned if validation fails, since validateData has already shown
                // the reason in a toast.
                if (validateData()) {
                    SerializableMap tmpmap = new SerializableMap();
                    tmpmap.setMap(getQueryParam());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The result uses the same extra key and wrapper type as the launch intent, so
                    // the caller can pass it straight back into this screen later.
                    bundle.putSerializable("map",tmpmap);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    defaultFinish();
                }
                break;
            case R.id.layout_query_near_back:
                // 返回上一级
                defaultFinish();
                break;
            case R.id.filter_ll_city:
                Intent cityIntent = new Intent(context, CitySelActivity.class);
                cityIntent.putExtra("type", "INFOQUERY");
                // The chosen city comes back through onActivityResult under REQUEST_CITY.
                startActivityForResult(cityIntent, REQUEST_CITY);
                break;
            case R.id.filter_ll_profession:
                if (mSimpleListDialog == null) {
                    mSimpleListDialog = new SimpleListDialog(context);
                }
                mSimpleListDialog.setTitle("请选择职业");
                mSimpleListDialog.setTitleLineVisibility(View.GONE);
                mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context,
                        professionNames));
                // Profession uses the activity's own onItemClick, while the other two pickers
                // install anonymous listeners. Setting the listener every time keeps the previous
                // picker's handler from firing on the shared dialog.
                mSimpleListDialog.setOnSimpleListItemClickListener(this);
                mSimpleListDialog.show();
                break;
            case R.id.filter_ll_personlabel:
                if (mSimpleListDialog == null) {
                    mSimpleListDialog = new SimpleListDialog(context);
                }
                mSimpleListDialog.setTitle("请选择标签");
                mSimpleListDialog.setTitleLineVisibility(View.GONE);
                mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context,
                        personlabels));
                mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The label text itself is the filter value; no code array stands behind
                        // it.
                        filter_htv_personlabel.setText(personlabels[position]);
                    }
                });
                mSimpleListDialog.show();
                break;
            case R.id.filter_ll_age:
                if (mSimpleListDialog == null) {
                    mSimpleListDialog = new SimpleListDialog(context);
                }
                mSimpleListDialog.setTitle("请选择年龄范围");
                mSimpleListDialog.setTitleLineVisibility(View.GONE);
                mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context,
                        agerangeNames));
                mSimpleListDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        filter_htv_age.setText(agerangeNames[position]);
                        // The same position indexes both arrays, so the shown name and the sent
                        // code stay in step.
                        agerangeValue = agerangeValues[position];
                    }
                });
                mSimpleListDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        filter_htv_profession.setText(professionNames[position]);
        professionNum = professionNums[position];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {


            case REQUEST_CITY:
                // Only result code 30 with non-null data is acted on; any other result leaves the
                // city text unchanged.
                if (resultCode == 30) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String area = bundle.getString("area");
                        if (!TextUtils.isEmpty(area)) {
                            // The area is split on runs of spaces. With two or more parts the
                            // second part is shown unless it is "全部", in which case the first is
                            // shown. For example "A B" shows "B", "A 全部" shows "A", and a single
                            // word "A" is shown as it is.
                            String[] areas = area.split(" +");
                            if (areas.length > 0) {
                                if (areas.length == 1 || areas[1].equals("全部")) {
                                    filter_htv_city.setText(areas[0]);
                                } else {
                                    filter_htv_city.setText(areas[1]);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each key is added only when its control holds a value, so a cleared filter is absent from
     * the map rather than present and empty.
     */
    private Map<String, Object> getQueryParam() {
        Map<String, Object> queryParam = new HashMap<String, Object>();
        // 性别
        radioButtonGender = (RadioButton) findViewById(filter_rg_gender
                .getCheckedRadioButtonId());
        if (radioButtonGender != null) {
            if (radioButtonGender.getId() == R.id.filter_radiobutton_gender_male) {
                queryParam.put("sex", "1");
            } else if (radioButtonGender.getId() == R.id.filter_radiobutton_gender_femal) {
                queryParam.put("sex", "0");
            }
        }
        // 出现时间
        radioButtonOccurrencetime = (RadioButton) findViewById(filter_rg_occurrencetime
                .getCheckedRadioButtonId());
        if (radioButtonOccurrencetime != null) {
            if (radioButtonOccurrencetime.getId() == R.id.filter_radiobutton_occurrencetime_15m) {
                // Stored as Integer minutes, unlike sex, which is stored as a string.
                queryParam.put("lastUpTime", 15);
            } else if (radioButtonOccurrencetime.getId() == R.id.filter_radiobutton_occurrencetime_30m) {
                queryParam.put("lastUpTime", 30);
            }else if (radioButtonOccurrencetime.getId() == R.id.filter_radiobutton_occurrencetime_1d) {
                queryParam.put("lastUpTime", oneDayMinutes);
            }else if (radioButtonOccurrencetime.getId() == R.id.filter_radiobutton_occurrencetime_3d) {
                queryParam.put("lastUpTime", threeDaysMinutes);
            }
        }

        // Inclusion follows the visible text, not the code. After clearAllQueryCon the age text is
        // empty, so a leftover agerangeValue is not sent.
        if (!TextUtils.isEmpty(filter_htv_age.getText().toString())) {
            queryParam.put("agerange", agerangeValue);
        }

        if (!TextUtils.isEmpty(filter_htv_profession.getText().toString())) {
            queryParam.put("profession", professionNum);
        }

        // Free-text fields are sent exactly as typed, without trimming, so a field holding only
        // spaces still counts as set.
        if (!TextUtils.isEmpty(filter_et_workarea.getText().toString())) {
            queryParam.put("workarea", filter_et_workarea.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_et_officebuilding.getText().toString())) {
            queryParam.put("officebuilding", filter_et_officebuilding.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_et_liftarea.getText().toString())) {
            queryParam.put("community", filter_et_liftarea.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_et_zone.getText().toString())) {
            queryParam.put("zone", filter_et_zone.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_et_interests.getText().toString())) {
            queryParam.put("label", filter_et_interests.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_htv_personlabel.getText().toString())) {
            queryParam.put("personlabel", filter_htv_personlabel.getText().toString());
        }

        if (!TextUtils.isEmpty(filter_et_school.getText().toString())) {
            queryParam.put("school", filter_et_school.getText().toString());
        }
        if (!TextUtils.isEmpty(filter_htv_city.getText().toString())) {
            queryParam.put("city", filter_htv_city.getText().toString());
        }
        return queryParam;
    }

    /**
     * 清除所有查询条件
     */
    public void clearAllQueryCon() {
        // After this reset getQueryParam returns an empty map. professionNum is reset here but
        // agerangeValue is not, which has no effect because age is only sent while its text is
        // non-empty.
        filter_rg_gender.clearCheck();
        filter_rg_occurrencetime.clearCheck();
        filter_htv_age.setText("");
        filter_et_workarea.setText("");
        filter_et_officebuilding.setText("");
        filter_et_liftarea.setText("");
        filter_et_zone.setText("");
        filter_et_interests.setText("");
        filter_htv_personlabel.setText("");
        filter_et_school.setText("");
        filter_htv_city.setText("");
        filter_htv_profession.setText("");
        professionNum = "";
    }

    /**
     * 隐藏键盘
     */
    private void hideIM(View edt) {
        try {
            // The keyboard is hidden only while the view is attached to a window, that is, while
            // it has a window token; any exception is caught and ignored.
            InputMethodManager im = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception e) {
        }
    }


    /**
     * 校验数据
     */
    private boolean validateData() {
        // Checks run in a fixed order, and the first failure shows its toast and returns false.
        // Each rule forbids filtering on a field that the user's own profile leaves empty. Age,
        // city, gender and occurrence time are not checked.
        Boolean flag = false;
        if (!TextUtils.isEmpty(filter_et_interests.getText().toString()) && TextUtils.isEmpty(self.label)) {
            showCustomToast("请先完善兴趣爱好才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_et_workarea.getText().toString()) && TextUtils.isEmpty(self.workarea)) {
            showCustomToast("请先完善工作区域才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_et_officebuilding.getText().toString()) && TextUtils.isEmpty(self.officebuilding)) {
            showCustomToast("请先完善写字楼才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_et_liftarea.getText().toString()) && TextUtils.isEmpty(self.community)) {
            showCustomToast("请先完善生活区域才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_et_zone.getText().toString()) && TextUtils.isEmpty(self.zone)) {
            showCustomToast("请先完善小区才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_htv_profession.getText().toString()) && TextUtils.isEmpty(self.profession)) {
            showCustomToast("请先完善职业才能检索别人的信息");
        } else if (!TextUtils.isEmpty(filter_htv_personlabel.getText().toString()) && TextUtils.isEmpty(self.personlabel)) {
            showCustomToast("请先完善标签才能检索别人的信息");
        } else {
            // Even a non-empty profile label is rejected if fastjson parses it into a list with no
            // elements, for example "[]".
            if (!TextUtils.isEmpty(filter_htv_personlabel.getText().toString()) && !TextUtils.isEmpty(self.personlabel)) {
                ArrayList<String> ll = JSON.parseObject(self.getPersonlabel(), ArrayList.class);
                if (ll.size() <= 0) {
                    showCustomToast("请先完善标签才能检索别人的信息");
                    return flag;
                }
            }
            // School is checked last, after the label parsing, and only this final branch sets
            // flag to true.
            if (!TextUtils.isEmpty(filter_et_school.getText().toString()) && TextUtils.isEmpty(self.school)) {
                showCustomToast("请先完善学校才能检索别人的信息");
            } else {
                flag = true;
            }
        }
        return flag;
    }
}
