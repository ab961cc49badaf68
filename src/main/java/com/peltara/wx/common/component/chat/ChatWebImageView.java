/*
 * Shows a chat image thumbnail whose key comes from the message's JSON content. It loads the
 * thumbnail through the shared ImageLoader with this view as the loading listener, and opens a
 * gallery dialog on click. initViews starts the load and tags the view with the URL. The load
 * callbacks toggle the progress bar and, when loading ends or fails, size the image to the
 * thumbnail's stored aspect ratio. onFinishInflate must run before initViews, because it looks up
 * the child views and builds the display options.
 */
package com.peltara.wx.common.component.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Message;
import com.peltara.wx.message.manager.MessageDBManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChatWebImageView extends RelativeLayout implements
		View.OnClickListener, ImageLoadingListener {
	ImageView image;
	View progressbar;
	/**
	 * Thumbnail key read from the "thumbnail" field of the message content;
	 * StringUtils.getOSSFileURI turns it into the URL.
	 */
	String key;
	Message message;
	int orgWidth;
	int orgHeight;
	DisplayImageOptions options;

	public ChatWebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
	}

	public ChatWebImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		_context = context;
	}

	public ChatWebImageView(Context context) {
		super(context);
		_context = context;
	}

	Context _context;

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		image = (ImageView) findViewById(R.id.image);
		progressbar = findViewById(R.id.loadImagePprogressbar);
		// Shows a placeholder while loading and the bad-picture drawable for an empty URI or a
		// failure, rounds corners with radius 10, and caches in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageForEmptyUri(R.drawable.default_bad_pic)
				.showImageOnFail(R.drawable.default_bad_pic)
				.displayer(new RoundedBitmapDisplayer(10)).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	public void initViews(Message message) {
		this.message = message;
		this.key = JSON.parseObject(message.content).getString("thumbnail");
		String url = StringUtils.getOSSFileURI(key);
		// The tag lets onLoadingComplete use findViewWithTag to find whichever view now shows this
		// URL.
		setTag(url);
		ImageLoader.getInstance().displayImage(url, image, options, this);
	}

	@Override
	public void onClick(View v) {
		// Gathers image messages from this message's sender. Each file field may hold several
		// comma-separated keys, and every key becomes a gallery URL in query order.
		List<Message> imageMessageList = MessageDBManager.getManager()
				.queryImageMessage(message.sender, 1);
		List<String> urls = new ArrayList<String>();
		for (Message message : imageMessageList) {
			String[] fileKeys = message.getFile().split(",");
			for (String fileKey : fileKeys) {
				urls.add(StringUtils.getOSSFileURI(fileKey));
			}
		}
		GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(getContext());
		dialog.setImage(urls.toArray(new String[urls.size()]));
		dialog.show();
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// A failure still runs the sizing and hides the progress bar; the bitmap is not used
		// there, so null is passed.
		onLoadingComplete(imageUri, view, null);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		ChatWebImageView chatWebImageView = this;

		// The list may have recycled this view; resize the one currently tagged with the URI
		if (getParent().getParent().getParent() != null) {
			View item = ((View) getParent().getParent().getParent())
					.findViewWithTag(imageUri);
			if (item != null && item instanceof ChatWebImageView) {
				chatWebImageView = (ChatWebImageView) item;
			}
		}

		// getIntValue gives 0 for a missing "tw" or "th" key.
		chatWebImageView.orgWidth = JSON.parseObject(chatWebImageView.message.content)
				.getIntValue("tw");
		chatWebImageView.orgHeight = JSON.parseObject(chatWebImageView.message.content)
				.getIntValue("th");
		// The shorter side is fixed to chat_thumbnail_min_side and the longer one is scaled with
		// integer math: with tw 400, th 200 and a side of 120, height is 120 and width is
		// 120*400/200 = 240.
		if (chatWebImageView.orgWidth > chatWebImageView.orgHeight) {
			chatWebImageView.image.getLayoutParams().height = _context
					.getResources().getDimensionPixelOffset(
							R.dimen.chat_thumbnail_min_side);
			chatWebImageView.image.getLayoutParams().width = chatWebImageView.image
					.getLayoutParams().height
					* chatWebImageView.orgWidth / chatWebImageView.orgHeight;
		} else {
			chatWebImageView.image.getLayoutParams().width = _context
					.getResources().getDimensionPixelOffset(
							R.dimen.chat_thumbnail_min_side);
			// A zero width gives a square. Otherwise tw 300, th 600 and a side of 120 give width
			// 120 and height 240.
			chatWebImageView.image.getLayoutParams().height = chatWebImageView.orgWidth == 0
					? chatWebImageView.image.getLayoutParams().width
					: chatWebImageView.image.getLayoutParams().width
					* chatWebImageView.orgHeight / chatWebImageView.orgWidth;
		}

		chatWebImageView.progressbar.setVisibility(View.GONE);

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

}
