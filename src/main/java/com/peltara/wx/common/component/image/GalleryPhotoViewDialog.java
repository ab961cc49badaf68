/*
 * Builds its view tree once in the constructor: a black FrameLayout holding the ViewPager and a
 * bottom page label. setImage then swaps in the URL array and a new GalleryPagerAdapter, which
 * creates each page on demand and reads the same urls field. The pager's page-change listener and
 * setImage both route through showIndicator, so the label always reflects the current urls. Each
 * page's tap listener dismisses the dialog.
 */
package com.peltara.wx.common.component.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltara.wx.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen gallery: one zoomable WebPhotoView page per URL, opening on the first URL (callers
 * put the tapped photo first). Each page shows a spinner until its image has loaded or failed; a
 * tap on the photo closes the dialog.
 */
public class GalleryPhotoViewDialog extends Dialog {

	/**
	 * Kept for GalleryPagerAdapter, which builds page views outside the constructor.
	 */
	Context _context;
	ViewPager viewPager;
	TextView indicator;
	/**
	 * Starts as an empty array, so getCount and showIndicator work before setImage; with zero URLs
	 * the pager shows no pages.
	 */
	String[] urls = new String[0];

	public GalleryPhotoViewDialog(Context context) {
		super(context, R.style.theme_dialog_fullscreen);
		_context = context;
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);
		viewPager = new ViewPager(context);
		root.addView(viewPager, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// 页码，如 "1/3"
		indicator = new TextView(context);
		indicator.setTextColor(Color.WHITE);
		// 12dp in pixels; at density 2.0 this gives 24px on each side.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		indicator.setPadding(padding, padding, padding, padding);
		root.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
		// Keeps the label in step with swipes. setImage sets the first label itself rather than
		// relying on this listener.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	/**
	 * Full image URLs; the gallery opens on urls[0].
	 */
	public void setImage(String[] urls) {
		this.urls = urls;
		// A fresh adapter on every call, so pages built for an earlier URL array are dropped and
		// rebuilt.
		viewPager.setAdapter(new GalleryPagerAdapter());
		viewPager.setCurrentItem(0);
		showIndicator(0);
	}

	private void showIndicator(int position) {
		// Position 0 of three URLs reads "1/3"; for one URL or none the label is hidden.
		indicator.setText((position + 1) + "/" + urls.length);
		indicator.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
	}

	private class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for a page is the FrameLayout that instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout page = new FrameLayout(_context);
			WebPhotoView photoView = new WebPhotoView(_context, null);
			page.addView(photoView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			final ProgressBar progress = new ProgressBar(_context);
			page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					dismiss();
				}
			});
			// The spinner hides on success and on failure.
			ImageLoader.getInstance().displayImage(urls[position], photoView, photoView.options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							progress.setVisibility(View.GONE);
						}
					});
			// The page must join the container before it is returned; destroyItem removes this
			// same view.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
