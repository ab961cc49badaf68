/*
 * Edits an industry choice and a job title and returns both to the caller. The list adapter
 * reports taps through selectedItemChange, which stores the index. Submitting sends that index as
 * "position" and the job text as "job" with result code 20, while back finishes without a result.
 * The incoming "profession" extra only scrolls the list to a matching entry of the industry_num
 * array.
 */
package com.peltara.wx.me.myspase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.me.myspase.adapter.IndustryAdapter;

public class EditIndustryActivity extends BaseFragmentActivity implements
		View.OnClickListener, IndustryAdapter.OnSelectedItemChanged {
	/**
	 * Industry values matched against the profession extra to find the row to scroll to.
	 */
	private String[] arrayIndustryNum;
	private LinearLayout edit_industry_back;
	private LinearLayout btn_submit;
	private ListView listview_industry;
	private String TAG = "EditIndustryActivity";
	/**
	 * Index sent on submit; it stays 99 unless the adapter reports a selection, so submitting
	 * without a tap returns 99.
	 */
	private int industryPosition = 99;
	private IndustryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_industry);

		// 键盘弹出时调整布局
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		arrayIndustryNum = getResources().getStringArray(R.array.industry_num);
		edit_industry_back = (LinearLayout) findViewById(R.id.edit_industry_back);
		btn_submit = (LinearLayout) findViewById(R.id.btn_submit);
		listview_industry = (ListView) findViewById(R.id.listview_industry);

		mAdapter = new IndustryAdapter(this, this);
		listview_industry.setAdapter(mAdapter);

		String prof = getIntent().getStringExtra("profession");
		if (!TextUtils.isEmpty(prof)) {
			// If no entry matches, selected stays 0 and the list starts at the top.
			int selected = 0;
			for (int i = 0; i < arrayIndustryNum.length; i++) {
				if (arrayIndustryNum[i].equals(prof)) {
					selected = i;
					break;
				}
			}

			listview_industry.setSelection(selected);
		}

		EditText job = (EditText) findViewById(R.id.edittext_job);
		// Prefills the job field from the "job" extra so an unchanged submit returns the same
		// text.
		job.setText(getIntent().getStringExtra("job"));
	}

	@Override
	protected void initEvents() {
		edit_industry_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_industry_back:
			this.defaultFinish();
			break;

		case R.id.btn_submit:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("position", industryPosition);
			bundle.putString("job", ((EditText) findViewById(R.id.edittext_job))
					.getText().toString());
			data.putExtras(bundle);
			setResult(20, data);
			this.defaultFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void selectedItemChange(int position) {
		industryPosition = position;
	}
}
