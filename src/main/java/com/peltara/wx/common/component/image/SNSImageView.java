/*
 * Image tile for one photo of an Article: it shows either the photo's thumbnail or its full image
 * resized to fit one fixed side, loaded through the shared ImageLoader, and on tap opens a gallery
 * dialog. A display method stores the article as the view tag and the SNSImage in a field, and
 * onClick reads both, so one of them must run before a tap. The gallery list comes from the
 * article's thumbnail key JSON, with the tapped photo moved to the front.
 */
package com.peltara.wx.common.component.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.SNSImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SNSImageView extends WebImageView implements View.OnClickListener {

    Context _context;

    public SNSImageView(Context context) {
        super(context);
        this.setOnClickListener(this);
        _context = context;
    }

    public SNSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        _context = context;
        // Only the XML constructor replaces the empty-URI and failure placeholders with resource
        // 0; the other keeps WebImageView's bad-picture default.
        options = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(0).showImageOnFail(0).build();
    }

    /**
     * 改一组照片为正方形显示,单照片显示要判断长款,则要换一个方法. w代表宽度，h代表高度
     * 
     * @param target
     * @param image
     */
    public void display(Article target, SNSImage image) {
        this.setTag(target);
        this.image = image;
        // Setting the placeholder colour first stops a reused view from showing its previous photo
        // while the thumbnail loads.
        setImageResource(R.color.def_imageview_color);
        ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(image.thumbnail), this, options);
    }

    public void display(Article target, SNSImage image, int w, int h) {
        this.image = image;
        this.setTag(target);// 只接收一种参数
        // 自定义单照片大小
        int circleSinglePhotoSide =
                _context.getResources().getDimensionPixelOffset(R.dimen.circle_single_photo_side);
        // Requires existing layout params. With a 300px side: 100x80 stays 100x80; 600x400 gives
        // width 300 and height 300*400/600 = 200; 200x500 gives height 300 and width 300*200/500 =
        // 120, truncated by integer division.
        if (w < circleSinglePhotoSide && h < circleSinglePhotoSide) {
            this.getLayoutParams().width = w;
            this.getLayoutParams().height = h;
        } else {
            if (w >= h) {// 宽大，宽度固定，高度改变，
                this.getLayoutParams().width = circleSinglePhotoSide;
                this.getLayoutParams().height = circleSinglePhotoSide * h / w;
            } else {
                // 高大，高度固定，宽度改变，
                this.getLayoutParams().height = circleSinglePhotoSide;
                this.getLayoutParams().width = circleSinglePhotoSide * w / h;
            }
        }
        setImageResource(R.color.def_imageview_color);
        ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(image.image), this, options);
    }

    private SNSImage image;

    @Override
    public void onClick(View view) {
        Article target = (Article) view.getTag();
        List<SNSImage> snsImageList =
                JSON.parseObject(target.getThumbnailkey(), new TypeReference<List<SNSImage>>() {
                }.getType());
        List<String> urls = new ArrayList<String>();
        for (SNSImage img : snsImageList) {
            urls.add(StringUtils.getOSSFileURI(img.image));
        }
        // Removing the first equal URL and reinserting it at index 0 makes the gallery start on
        // the tapped photo while the rest stay in order.
        urls.remove(StringUtils.getOSSFileURI(image.image));
        urls.add(0, StringUtils.getOSSFileURI(image.image));
        GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(_context);
        dialog.setImage(urls.toArray(new String[urls.size()]));
        dialog.show();
    }
}
