/*
 * Lets the user pick a city from an AreasList whose root area, id "255", is loaded through
 * AreaDBManager, and returns the choice to the caller. The pick comes back as "parent child" under
 * "area" with result code 30, while the back button finishes without a result.
 */
package com.peltara.wx.me.myspase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.layout.AreasList;
import com.peltara.wx.entity.Area;
import com.peltara.wx.me.manager.AreaDBManager;

public class CitySelActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	// 地区
	protected Area area;
	private AreasList areaList;

	private LinearLayout city_sel_back;

	/**
	 * Taken from the "type" intent extra and handed unchanged to AreasList.init.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_sel);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		type = this.getIntent().getStringExtra("type");
		area = AreaDBManager.getManager().queryAreaById("255");

		areaList = (AreasList) findViewById(R.id.categorylist);

		city_sel_back = (LinearLayout) findViewById(R.id.city_sel_back);

		// 加载所有地区列表
		areaList.init(new AreasList.Listener() {
			@Override
			public void onSelected(Area category, Area parentCategory) {
				// Joins parent and child with one space, so parent "A" and child "B" give "A B".
				String myarea = parentCategory.name + " " + category.name;

				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("area", myarea);
				data.putExtras(bundle);
				setResult(30, data);
				defaultFinish();
			}

			@Override
			public void onScroll(Area category) {
			}
		}, area, type);
	}

	@Override
	protected void initEvents() {
		city_sel_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_sel_back:
			defaultFinish();
			break;

		default:
			break;
		}

	}
}
