/*
 * Image tile for one photo of a FriendCircleArticle: it shows either the photo's thumbnail or its
 * full image resized to fit one fixed side, loaded through the shared ImageLoader, and on tap
 * opens a gallery dialog. A display method stores the article as the view tag and the SNSImage in
 * a field, and onClick reads both, so one of them must run before a tap can be handled. The
 * gallery list is parsed from the article's thumbnail JSON, with the tapped photo moved to the
 * front.
 */
package com.peltara.wx.common.component.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.SNSImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleSNSImageView extends WebImageView implements View.OnClickListener {

    Context _context;

    public FriendCircleSNSImageView(Context context) {
        super(context);
        this.setOnClickListener(this);
        _context = context;
    }

    public FriendCircleSNSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
        _context = context;
        // Only this constructor swaps the empty-URI and failure placeholders for resource 0; the
        // one-argument constructor keeps WebImageView's default bad-picture image.
        options = new DisplayImageOptions.Builder().cloneFrom(options).showImageForEmptyUri(0).showImageOnFail(0).build();
    }

    /**
     * 改一组照片为正方形显示,单照片显示要判断长款,则要换一个方法. w代表宽度，h代表高度
     * 
     * @param target
     * @param image
     */
    public void displayForFriendCircle(FriendCircleArticle target, SNSImage image) {
        this.setTag(target);
        this.image = image;
        // The placeholder colour is set before loading so that a reused view does not keep showing
        // its previous photo while the new one arrives.
        setImageResource(R.color.def_imageview_color);
        ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(image.thumbnail), this, options);
    }

    public void displayForFriendCircle(FriendCircleArticle target, SNSImage image, int w, int h) {
        this.image = image;
        this.setTag(target);// 只接收一种参数
        // 自定义单照片大小
        int circleSinglePhotoSide =
                _context.getResources().getDimensionPixelOffset(R.dimen.circle_single_photo_side);
        // Needs layout params already set on the view. With a side of 300px, a 100x80 photo keeps
        // its own size; 600x400 becomes 300 wide and 300*400/600 = 200 high; 200x500 becomes 300
        // high and 300*200/500 = 120 wide, with integer division truncating.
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
        // Unlike the grid variant, this loads the full image rather than the thumbnail.
        ImageLoader.getInstance().displayImage(StringUtils.getOSSFileURI(image.image), this, options);
    }

    private SNSImage image;

    @Override
    public void onClick(View view) {
        FriendCircleArticle target = (FriendCircleArticle) view.getTag();
        List<SNSImage> snsImageList =
                JSON.parseObject(target.getThumbnail(), new TypeReference<List<SNSImage>>() {
                }.getType());
        List<String> urls = new ArrayList<String>();
        for (SNSImage img : snsImageList) {
            urls.add(StringUtils.getOSSFileURI(img.image));
        }
        // remove drops the first matching URL and add puts it at index 0, so the gallery opens on
        // the tapped photo and the others keep their order; if the URL is not in the list it is
        // simply prepended.
        urls.remove(StringUtils.getOSSFileURI(image.image));
        urls.add(0, StringUtils.getOSSFileURI(image.image));
        GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(_context);
        dialog.setImage(urls.toArray(new String[urls.size()]));
        dialog.show();
    }
}
