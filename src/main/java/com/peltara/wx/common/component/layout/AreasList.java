package com.peltara.wx.common.component.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltara.wx.entity.Area;
import com.peltara.wx.me.manager.AreaDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-column area picker. The left list holds the top areas (AreaDBManager.queryAreaList(null):
 * the root placeholder "请选择地区", then the provinces); tapping one fills the right list with its
 * children, and tapping a child reports it with its parent. For the "INFOQUERY" type the
 * children start with a "全部" entry standing for the whole parent area; for the other types an
 * area without children is offered as its own only child.
 */
public class AreasList extends LinearLayout {

	/**
	 * 用于信息查询时，城市列表首项为"全部"
	 */
	private static final String TYPE_INFOQUERY = "INFOQUERY";

	Context _context;
	private ListView parentListView;
	private ListView childListView;
	private List<Area> parents = new ArrayList<Area>();
	private List<Area> childs = new ArrayList<Area>();
	private ArrayAdapter<String> parentAdapter;
	private ArrayAdapter<String> childAdapter;
	private Listener listener;
	private Area root;
	private Area currentParent;
	private String type;
	private int firstVisibleParent = -1;

	public AreasList(Context context) {
		super(context);
		_context = context;
		initViews();
	}

	public AreasList(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		initViews();
	}

	public AreasList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		parentListView = new ListView(_context);
		parentListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		parentListView.setBackgroundColor(Color.rgb(0xf0, 0xf0, 0xf0));
		childListView = new ListView(_context);
		addView(parentListView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(childListView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		parentAdapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
		childAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		parentListView.setAdapter(parentAdapter);
		childListView.setAdapter(childAdapter);

		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChilds(parents.get(position));
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onSelected(childs.get(position), currentParent);
				}
			}
		});
		parentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Reports the area at the top of the left list whenever it changes.
				if (listener != null && firstVisibleItem != firstVisibleParent
						&& firstVisibleItem < parents.size()) {
					firstVisibleParent = firstVisibleItem;
					listener.onScroll(parents.get(firstVisibleItem));
				}
			}
		});
	}

	/**
	 * Loads the top areas and shows root as the chosen one (the caller passes the "255"
	 * placeholder, which has no children).
	 * 
	 * @param type
	 *            "INFOQUERY", "INFOPUBLISH" or null
	 */
	public void init(Listener l, Area root, String type) {
		this.listener = l;
		this.root = root;
		this.type = type;
		parents.clear();
		parents.addAll(AreaDBManager.getManager().queryAreaList(null));
		parentAdapter.clear();
		for (Area area : parents) {
			parentAdapter.add(area.name);
		}
		parentAdapter.notifyDataSetChanged();
		if (root != null) {
			showChilds(root);
		}
	}

	private void showChilds(Area parent) {
		currentParent = parent;
		for (int i = 0; i < parents.size(); i++) {
			if (parents.get(i).id != null && parents.get(i).id.equals(parent.id)) {
				parentListView.setItemChecked(i, true);
			}
		}
		childs.clear();
		List<Area> list = AreaDBManager.getManager().queryAreaList(parent);
		boolean isRoot = root != null && parent.id != null && parent.id.equals(root.id);
		if (!isRoot) {
			if (TYPE_INFOQUERY.equals(type)) {
				// "全部" stands for the whole parent area.
				Area all = new Area();
				all.id = parent.id;
				all.pid = parent.id;
				all.name = "全部";
				childs.add(all);
			} else if (list == null || list.isEmpty()) {
				childs.add(parent);
			}
		}
		if (list != null) {
			childs.addAll(list);
		}
		childAdapter.clear();
		for (Area area : childs) {
			childAdapter.add(area.name);
		}
		childAdapter.notifyDataSetChanged();
		childListView.setSelection(0);
	}

	public interface Listener {
		/**
		 * area is the chosen entry of the right list, parentArea the area chosen on the left.
		 */
		public void onSelected(Area area, Area parentArea);

		/**
		 * The area now at the top of the left list.
		 */
		public void onScroll(Area area);
	}
}
