/*
 * Lets the user edit their personal labels. The current labels arrive in the "arrayList" extra and
 * feed the grid, while the remaining choices from R.array.label_text are kept in the public static
 * list. Picking from LabelPanelView adds a label, up to six, and deleting one in the grid returns
 * it to the static list. Save hands the edited labels back as a RESULT_OK result under the same
 * key; return only calls defaultFinish.
 */
package com.peltara.wx.me.myspase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.view.LabelPanelView;
import com.peltara.wx.me.myspase.adapter.GridViewLabelAdapter;

import java.util.ArrayList;

/**
 * 我的标签
 */
public class MyLabelActivity extends BaseFragmentActivity implements
		LabelPanelView.OnLabelSelectedListener,
		GridViewLabelAdapter.OnDeleteLabelClickListener, View.OnClickListener {
	private Context context;
	private GridView personlabel_gv;
	private GridViewLabelAdapter adapter;
	private ArrayList<String> arrayList = new ArrayList<String>();
	private LabelPanelView labelPanelView;
	/**
	 * Static, so it outlives this activity; onCreate clears and rebuilds it on each launch.
	 */
	public static ArrayList<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires extras holding an "arrayList" string list; without them bundle or the list is
		// null and the addAll call throws.
		Bundle bundle = getIntent().getExtras();
		arrayList.clear();
		arrayList.addAll(bundle.getStringArrayList("arrayList"));
		String[] labelValue = getResources().getStringArray(R.array.label_text);
		list.clear();
		for (int m = 0; m < labelValue.length; m++) {
			list.add(labelValue[m]);
		}
		// Removes every choice already held, so choices [A,B,C] with current labels [B] leave
		// [A,C].
		list.removeAll(arrayList);
		setContentView(R.layout.activity_personlabel);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		context = this;
		personlabel_gv = (GridView) findViewById(R.id.personlabel_gv);
		adapter = new GridViewLabelAdapter(context, arrayList, "1");
		adapter.setOnDeleteLabelClickListener(this);
		personlabel_gv.setAdapter(adapter);
		labelPanelView = (LabelPanelView) findViewById(R.id.labelPanelView);
	}

	@Override
	protected void initEvents() {
		labelPanelView.setLabelSelectedListener(this);
		((LinearLayout) findViewById(R.id.layout_personlabel_return))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_personlabel_save))
				.setOnClickListener(this);
	}

	protected void init() {

	}

	@Override
	public void onLabelSelected(String key) {
		// Caps the labels at six: once six are held, a tap only shows a toast and the key is not
		// added.
		if (arrayList.size() == 6) {
			showCustomToast(R.string.tip_max_six_picture);
		} else {
			arrayList.add(key);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDelete(int index) {
		// The label is read before arrayList.remove because the index no longer points to it
		// afterwards; it goes back into the static list and the panel is rebuilt by calling
		// onFinishInflate directly.
		list.add(arrayList.get(index));
		labelPanelView.onFinishInflate();
		arrayList.remove(index);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_personlabel_return: {
			defaultFinish();
		}
			break;
		case R.id.layout_personlabel_save: {
			Intent i = new Intent();
			Bundle bundle = new Bundle();
			// Passes the edited arrayList back under the same "arrayList" key the caller supplied.
			bundle.putStringArrayList("arrayList", arrayList);
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			defaultFinish();
		}
			break;
		default:
			break;
		}
	}
}
