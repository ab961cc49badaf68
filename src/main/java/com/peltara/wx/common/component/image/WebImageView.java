/*
 * ImageView base for remote images, loading through the shared ImageLoader with options built in
 * init: memory and disk caching, no EXIF handling, and a bad-picture placeholder, plus rounded
 * corners if a subclass returns a positive radius. Subclasses may rebuild options after
 * construction. load also swaps the placeholders and records the URL, displayAtBackground puts a
 * loaded bitmap into the view background, and loadLocale maps a key through getOSSFileURI before
 * loading.
 */
package com.peltara.wx.common.component.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.peltara.wx.R;
import com.peltara.wx.common.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class WebImageView  extends ImageView{

    
    Context _context;
    public WebImageView(Context context){
        super(context);
        _context = context;
        init();
    }
    
    public WebImageView(Context context,AttributeSet attrs){
        super(context, attrs,0);
        _context = context;
        init();
    }
    
    protected DisplayImageOptions options;
    public void init(){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.default_bad_pic);
        builder.showImageOnFail(R.drawable.default_bad_pic);
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true); 
        builder.considerExifParams(false);
        // getRounded is called from the constructor, before any subclass fields are assigned, so
        // an override can only use values that need no instance state.
        if(getRounded()>0){
            builder.displayer(new RoundedBitmapDisplayer(getRounded())) ;
        }
        options = builder.build();
    }
    
    public int getRounded() {
    	return 0;
    }

    private String url;
    public String getUrl(){
        return url;
    }
    
    public void load(String url, int rid) {
    	// The options are rebuilt from the current ones on every call, so rid stays the
    	// placeholder for later loads too, including loadLocale.
    	options = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(rid).showImageOnFail(rid).build();
        // A URL ending in "null" is treated as empty. In that case url is not updated, so getUrl
        // returns the previous value. Any pending load is cancelled so it cannot overwrite rid.
        if (StringUtils.isEmpty(url)||url.endsWith("null")) {
        	ImageLoader.getInstance().cancelDisplayTask(this);
        	this.setImageResource(rid);
        } else {
            this.url = url;
            ImageLoader.getInstance().displayImage(
                    url, this, options);
        }
    }
    
    public void load(String url) {
        load(url, R.drawable.icon_head_default);
    }
    
    @SuppressLint("NewApi")
	public void displayAtBackground(String url){
    	// Only URLs not ending in "null" are loaded; otherwise the background is left as it is.
    	if(!url.endsWith("null")){
	    	ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
	
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// setBackground exists from API 16, so older releases fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT > 15) {
						WebImageView.this.setBackground(new BitmapDrawable(_context.getResources(), loadedImage));
					} else {
						WebImageView.this.setBackgroundDrawable(new BitmapDrawable(_context.getResources(), loadedImage));
					}
				}
			});
    	}
    }

    public void loadLocale(String key){
    	ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(key), this, options);
    }
}
