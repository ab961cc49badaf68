/*
 * Builds every page once, in init, from the emoticonsIdMap keys present at construction, so later
 * changes to the map do not appear. Each page is a GridView that wraps its own key list. The
 * ViewPager hands out these prebuilt views, and onPageSelected calls selectDot to keep the
 * indicator dots in step with the page on screen.
 */
package com.peltara.wx.common.component.emotico;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltara.wx.common.app.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoticon keyboard: pages of a 7 x 3 grid holding the entries of
 * MobileApplication.emoticonsIdMap in map order, the last cell of each page being the "DELETE"
 * (backspace) key. A tap reports the emoticon key, or "DELETE", to the listener.
 */
public class EmoticoPanelView extends LinearLayout {

	private static final String KEY_DELETE = "DELETE";
	private static final int COLUMNS = 7;
	private static final int ROWS = 3;
	/**
	 * 每页表情数（最后一格为删除键）
	 */
	private static final int PAGE_SIZE = COLUMNS * ROWS - 1;

	Context _context;
	private OnEmoticoSelectedListener onEmoticoSelectedListener;
	private ViewPager viewPager;
	private LinearLayout indicator;
	/**
	 * Prebuilt page views indexed by page number, shared by the pager adapter and the dot count.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Pixel size of a square cell, 44dp rounded; for example 88 at density 2.
	 */
	private int cellSize;

	public EmoticoPanelView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public EmoticoPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public EmoticoPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	public void setOnEmoticoSelectedListener(OnEmoticoSelectedListener onEmoticoSelectedListener) {
		this.onEmoticoSelectedListener = onEmoticoSelectedListener;
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		cellSize = (int) (44 * density + 0.5f);

		List<String> keys = new ArrayList<String>();
		// With a null map there are no keys, and init builds a single page that holds only the
		// delete key.
		if (MobileApplication.emoticonsIdMap != null) {
			// Emoticons appear in the map's own key iteration order.
			keys.addAll(MobileApplication.emoticonsIdMap.keySet());
		}
		// 分页，每页最后一格为删除键
		int pageCount = Math.max(1, (keys.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// With PAGE_SIZE 20 and 45 keys, pageCount = (45+19)/20 = 3, giving pages of 20, 20 and 5
		// emoticons, each followed by DELETE; with 0 keys, max(1, 0) still gives one page.
		for (int page = 0; page < pageCount; page++) {
			// Copying the subList matters, because adding DELETE to the subList view itself would
			// insert into keys and shift every later page.
			List<String> pageKeys = new ArrayList<String>(keys.subList(page * PAGE_SIZE,
					Math.min(keys.size(), (page + 1) * PAGE_SIZE)));
			pageKeys.add(KEY_DELETE);
			pageViews.add(createPage(pageKeys));
		}

		viewPager = new ViewPager(_context);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is also the key object that instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same prebuilt view is added and later removed by destroyItem, so it is in
				// the container at most once at a time.
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Pager height is three cell rows plus 8dp; at density 2 this is 88*3 + 16 = 280 px.
		addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellSize * ROWS
				+ (int) (8 * density)));

		// 页码指示点，只有一页时不显示
		indicator = new LinearLayout(_context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		// At density 2 a dot is (int)12.5 = 12 px, with margins of 6 px to each side and 12 px
		// above and below.
		int dotSize = (int) (6 * density + 0.5f);
		for (int i = 0; i < pageViews.size(); i++) {
			View dot = new View(_context);
			// Each dot gets its own drawable, so selectDot can recolour one dot without changing
			// the others.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(Color.GRAY);
			dot.setBackgroundDrawable(shape);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, dotSize, dotSize / 2, dotSize);
			indicator.addView(dot, params);
		}
		// The dots are still created for a single page; they are only hidden.
		indicator.setVisibility(pageViews.size() > 1 ? View.VISIBLE : View.GONE);
		addView(indicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// Sets the starting highlight on the first dot; all other dots turn LTGRAY here, replacing
		// the GRAY they were created with.
		selectDot(0);
	}

	private void selectDot(int position) {
		// The cast holds because every child was given a GradientDrawable background in init.
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((GradientDrawable) indicator.getChildAt(i).getBackground())
					.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
		}
	}

	/**
	 * pageKeys is captured by both the adapter and the click listener, so a grid position indexes
	 * it directly and the last position is always DELETE.
	 */
	private View createPage(final List<String> pageKeys) {
		GridView gridView = new GridView(_context);
		gridView.setNumColumns(COLUMNS);
		// A transparent selector removes the press highlight from the cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return pageKeys.size();
			}

			@Override
			public String getItem(int position) {
				return pageKeys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only ImageViews are created by this adapter, so a recycled view can always be
				// cast back.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(_context);
					// Fixing the height at cellSize makes the three rows fill the 3 * cellSize
					// part of the pager height.
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, cellSize));
					// At a cellSize of 88, each side gets 17 px of padding, which leaves a 54 px
					// area for the icon.
					int padding = cellSize / 5;
					imageView.setPadding(padding, padding, padding, padding);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				String key = getItem(position);
				if (KEY_DELETE.equals(key)) {
					imageView.setImageResource(android.R.drawable.ic_input_delete);
				} else {
					// The map value is a drawable resource id; it is unboxed here and, for keys
					// taken from the map, is not null.
					imageView.setImageResource(MobileApplication.emoticonsIdMap.get(key));
				}
				// The key doubles as the cell's accessibility label.
				imageView.setContentDescription(key);
				return imageView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onEmoticoSelectedListener != null) {
					// Reports the raw key; the listener must treat "DELETE" as backspace rather
					// than as an emoticon.
					onEmoticoSelectedListener.onEmoticoSelected(pageKeys.get(position));
				}
			}
		});
		return gridView;
	}

	/**
	 * key is an emoticonsIdMap key, or "DELETE" for the backspace cell.
	 */
	public interface OnEmoticoSelectedListener {
		public void onEmoticoSelected(String key);
	}
}
