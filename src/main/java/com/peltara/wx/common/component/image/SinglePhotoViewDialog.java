/*
 * Full-screen dialog showing one photo in a zoomable WebPhotoView: setImage makes the progress
 * view visible, starts loading the key with the given drawable as placeholder, and hides the
 * progress view from the load callback.
 */
package com.peltara.wx.common.component.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.peltara.wx.R;

public class SinglePhotoViewDialog extends Dialog {

    public SinglePhotoViewDialog(Context context) {
        super(context, R.style.theme_dialog_fullscreen);
        setContentView(R.layout.dialog_single_photoview);
        photoView = (WebPhotoView) findViewById(R.id.image);
        progress = findViewById(R.id.progress);
    }

    WebPhotoView photoView;
    View progress;

    public void setImage(String key, Drawable drawable) {
        progress.setVisibility(View.VISIBLE);
        photoView.loadAliyunOss(key, drawable, new WebPhotoView.ImageLoadedCallback() {

            @Override
            public void imageLoaded(Bitmap drawable, String currentKey) {
                // WebPhotoView invokes this callback on failure as well as success, so the
                // progress view is hidden in both cases.
                progress.setVisibility(View.GONE);
            }
        });
    }
}
