package com.peltara.wx.common.component.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's photos as square thumbnails, four to a page of a ViewPager. The entries are storage
 * keys (loaded with WebImageView.loadLocale). A tap reports the thumbnail and its index in the
 * list given to setPhotos.
 */
public class UserPhotosView extends LinearLayout {

	/**
	 * 每页显示的照片数
	 */
	private static final int PAGE_SIZE = 4;

	Context _context;
	private ViewPager viewPager;
	private List<String> photos = new ArrayList<String>();
	private onPagerPhotoItemClickListener onPagerPhotoItemClickListener;
	private int itemSize;
	private int gap;

	public UserPhotosView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public UserPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public UserPhotosView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		gap = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		// The thumbnails share the screen width, four to a row.
		itemSize = (getResources().getDisplayMetrics().widthPixels - gap * (PAGE_SIZE + 1)) / PAGE_SIZE;
		viewPager = new ViewPager(_context);
		viewPager.setAdapter(new PhotoPagerAdapter());
		addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemSize + gap * 2));
	}

	/**
	 * Shows the given photo keys from the first page. The list is copied, so the positions
	 * reported by the listener are those of the list passed here.
	 */
	public void setPhotos(List<String> photoKeys) {
		photos.clear();
		if (photoKeys != null) {
			photos.addAll(photoKeys);
		}
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	public void setOnPagerPhotoItemClickListener(onPagerPhotoItemClickListener listener) {
		this.onPagerPhotoItemClickListener = listener;
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (photos.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt whenever the photos change.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			LinearLayout pageView = new LinearLayout(_context);
			pageView.setOrientation(LinearLayout.HORIZONTAL);
			pageView.setPadding(0, gap, gap, gap);
			int end = Math.min(photos.size(), (page + 1) * PAGE_SIZE);
			for (int i = page * PAGE_SIZE; i < end; i++) {
				final int position = i;
				WebImageView imageView = new WebImageView(_context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
				params.leftMargin = gap;
				pageView.addView(imageView, params);
				imageView.loadLocale(photos.get(i));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onPagerPhotoItemClickListener != null) {
							onPagerPhotoItemClickListener.onItemClick(v, position);
						}
					}
				});
			}
			container.addView(pageView);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * position is the index of the tapped photo in the list given to setPhotos.
	 */
	public interface onPagerPhotoItemClickListener {
		public void onItemClick(View view, int position);
	}
}
