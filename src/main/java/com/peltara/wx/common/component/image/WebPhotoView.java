/*
 * PhotoView that shows a placeholder drawable, then loads the image for a key through the shared
 * ImageLoader and reports the outcome to an ImageLoadedCallback. Options cache on disk only and
 * apply EXIF orientation.
 */
package com.peltara.wx.common.component.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.peltara.wx.common.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class WebPhotoView extends PhotoView {

    Context _context;
    public WebPhotoView(Context context,AttributeSet attrs){
        super(context, attrs, 0);
        _context = context;
        init();
    }
    
    public void init(){
        
        // Memory caching is off, so repeated views of a full photo come from the disk cache rather
        // than holding the bitmap in memory.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(false).considerExifParams(true)
                .build();
    }
    
	DisplayImageOptions options;
	/**
	 * back is called without a null check, so callers must pass a callback.
	 */
	public void loadAliyunOss(String key, Drawable drawable, final ImageLoadedCallback back) {
		setImageDrawable(drawable);
		ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(key), this, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						back.imageLoaded(loadedImage, imageUri);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A null bitmap signals failure; callbacks must handle it, and they still
						// receive the requested URI.
						back.imageLoaded(null, imageUri);
					}
				});
	}
	
	public interface ImageLoadedCallback {
		public void imageLoaded(Bitmap loadedImage, String imageUri);
	}
}
