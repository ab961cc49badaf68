/*
 * Avatar image view that loads its url through Universal Image Loader. It shows the default head
 * for empty, failed or "null"-ending urls and uses 3 from getRounded. On load completion it dims
 * the avatar when online is "0", so setOnline must be called before load for the state to apply.
 */
package com.peltara.wx.common.component.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.peltara.wx.R;
import com.peltara.wx.common.component.image.WebImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HeadPictureView extends WebImageView implements ImageLoadingListener {
	private String url;
	Context _context;

	public HeadPictureView(Context con) {
		super(con);
		_context = con;
	}

	public HeadPictureView(Context con, AttributeSet attrs) {
		super(con, attrs);
		_context = con;
	}

	public String getUrl() {
		return this.url;
	}

	String online;

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	@Override
	public void load(String url, int rid) {
		// url must not be null. A url ending in "null" cancels any pending load and shows the
		// default head without loading; url and tag are set to it.
		if (url.endsWith("null")) {
			ImageLoader.getInstance().cancelDisplayTask(this);
			this.url = url;
			setTag(url);
			this.setImageResource(R.drawable.icon_head_default);
		} else {
			this.url = url;
			// The options are rebuilt from the current ones on every load, with the default head
			// added for empty uris and failures.
			options = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default).build();
			setTag(url);
			ImageLoader.getInstance().displayImage(url, this, options,
					this);
		}
	}

	@Override
	public int getRounded() {
		return 3;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// 列表复用时按tag找到真正显示该图片的头像，离线时半透明显示
			HeadPictureView headPictureView = this;
			// The view must have a parent when loading completes; the search scope is its
			// grandparent, which in a list holds the sibling rows.
			if (getParent().getParent() != null) {
				View target = (View) getParent().getParent();
				// Tags are set to the url in load, so this finds whichever reused view now shows
				// imageUri, falling back to this view.
				Object obj = target.findViewWithTag(imageUri);
				if (obj != null) {
					if (obj instanceof HeadPictureView) {
						headPictureView = (HeadPictureView) obj;
					}
				}
			}
			if ("0".equals(online)) {
				// This is ImageView's integer alpha from 0 to 255, so 100 dims the avatar and 255
				// restores it fully.
				headPictureView.setAlpha(100);
			} else {
				headPictureView.setAlpha(255);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
