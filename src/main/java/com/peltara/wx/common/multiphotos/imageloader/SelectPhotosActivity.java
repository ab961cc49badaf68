/*
 * Lets the user pick up to a given number of device images from a three-column grid and returns
 * their paths to the caller. onCreate reads the limit, builds the views and queries MediaStore
 * once. mAllPaths then backs the grid by position, while mSelectedPaths drives both the check
 * marks the adapter draws and the done button's label. Each tap toggles one path and redraws the
 * whole grid.
 */
package com.peltara.wx.common.multiphotos.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选图片：列出设备上的图片（MediaStore，最新的在前），最多选 max 张。
 * "完成" returns RESULT_OK with extra "paths", an ArrayList<String> of the chosen files'
 * absolute paths in the order they were picked. Back returns RESULT_CANCELED.
 */
public class SelectPhotosActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 最多可选的张数 */
	public static final String EXTRA_MAX_COUNT = "max";
	/** 返回的图片路径列表 */
	public static final String EXTRA_PATHS = "paths";

	/**
	 * Limit from EXTRA_MAX_COUNT, or 9 when the extra is absent; with 0, every new pick is
	 * refused.
	 */
	private int mMaxCount;
	/** 设备上所有图片的路径 */
	private List<String> mAllPaths = new ArrayList<String>();
	/** 已选图片的路径，按选择顺序 */
	private ArrayList<String> mSelectedPaths = new ArrayList<String>();

	private GridView mGridView;
	private Button mBtnDone;
	private PhotoAdapter mAdapter;
	private DisplayImageOptions mOptions;

	/**
	 * Both launchers put only the limit into the intent; the result arrives in the caller's
	 * onActivityResult under the given request code.
	 */
	public static void startActivityForResult(Activity activity, int maxCount, int requestCode) {
		Intent intent = new Intent(activity, SelectPhotosActivity.class);
		intent.putExtra(EXTRA_MAX_COUNT, maxCount);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从Fragment启动，结果回到该Fragment的 onActivityResult
	 */
	public static void startActivityForResult(Fragment fragment, int maxCount, int requestCode) {
		Intent intent = new Intent(fragment.getActivity(), SelectPhotosActivity.class);
		intent.putExtra(EXTRA_MAX_COUNT, maxCount);
		fragment.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photos);
		mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
		// Thumbnails are cached in memory and oriented according to their EXIF data.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.considerExifParams(true).build();
		// initViews must run before loadPhotos, which notifies the adapter created there.
		initViews();
		initEvents();
		loadPhotos();
	}

	@Override
	protected void initViews() {
		mGridView = (GridView) findViewById(R.id.select_photos_grid);
		mBtnDone = (Button) findViewById(R.id.select_photos_done);
		mAdapter = new PhotoAdapter();
		mGridView.setAdapter(mAdapter);
		// The empty view shows when the query finds no images or returns no cursor at all.
		mGridView.setEmptyView(findViewById(R.id.select_photos_empty));
	}

	@Override
	protected void initEvents() {
		findViewById(R.id.select_photos_back).setOnClickListener(this);
		mBtnDone.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	/**
	 * 查询设备上的图片，最新修改的在前
	 */
	private void loadPhotos() {
		mAllPaths.clear();
		// Only the file path column is requested, and rows without a path are skipped, so every
		// grid position maps to a usable file.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// ContentResolver.query can return null; the grid then stays empty.
		if (cursor != null) {
			try {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(column);
					if (path != null && path.length() > 0) {
						mAllPaths.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/** 完成按钮显示已选张数，如 "完成(2/9)"；一张未选时不可点 */
	private void updateDoneButton() {
		// Runs only after taps, not in onCreate, so the button's initial state comes from the
		// layout.
		if (mSelectedPaths.isEmpty()) {
			mBtnDone.setText("完成");
			mBtnDone.setEnabled(false);
		} else {
			mBtnDone.setText("完成(" + mSelectedPaths.size() + "/" + mMaxCount + ")");
			mBtnDone.setEnabled(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mAllPaths directly because the adapter maps rows one to one onto it.
		String path = mAllPaths.get(position);
		// A selected path is always removed, even at the limit; only a new pick is refused once
		// the size reaches mMaxCount, e.g. a tenth pick with a limit of 9.
		if (mSelectedPaths.contains(path)) {
			// Removing keeps the order of the remaining picks, so the result still follows pick
			// order.
			mSelectedPaths.remove(path);
		} else if (mSelectedPaths.size() >= mMaxCount) {
			showCustomToast("最多只能选择" + mMaxCount + "张图片");
			return;
		} else {
			mSelectedPaths.add(path);
		}
		// The whole grid is redrawn so the tapped cell's check box and mask follow mSelectedPaths.
		mAdapter.notifyDataSetChanged();
		updateDoneButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photos_back:
			defaultFinish();
			break;
		case R.id.select_photos_done:
			Intent data = new Intent();
			// The selection list itself goes into the intent, in pick order.
			data.putStringArrayListExtra(EXTRA_PATHS, mSelectedPaths);
			setResult(RESULT_OK, data);
			defaultFinish();
			break;
		default:
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cell size is computed only when a view is inflated; recycled views keep their square
			// layout params.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.activity_select_photos_item, parent, false);
				// 正方形：高度等于列宽（三列，间隔3dip）
				float density = getResources().getDisplayMetrics().density;
				// Subtracts 12dip, four 3dip gaps, before dividing by three, e.g. 1080px wide at
				// density 3 gives (1080 - 36) / 3 = 348px per side.
				int side = (int) ((getResources().getDisplayMetrics().widthPixels - 12 * density) / 3);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, side));
			}
			String path = mAllPaths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.select_photos_item_image);
			ImageLoader.getInstance().displayImage("file://" + path, image, mOptions);
			// The check box and mask are set on every bind so a recycled cell never shows the
			// previous row's state.
			boolean selected = mSelectedPaths.contains(path);
			((CheckBox) convertView.findViewById(R.id.select_photos_item_check)).setChecked(selected);
			convertView.findViewById(R.id.select_photos_item_mask).setVisibility(
					selected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
