/*
 * Composes and publishes a friend-circle post of text plus up to nine images, with an optional
 * location. `list` holds the picked images followed by one trailing null entry that the grid shows
 * as the add cell. Camera, gallery and multi-select results all pass through pack, which saves a
 * compressed copy and a thumbnail under random cache names and inserts the image before that null.
 * The first network location fix writes geo fields into article and apiParams. Saving fills both
 * through getRequestParams and publishes. A success code stores the article locally and returns it
 * to the caller.
 */
package com.peltara.wx.find.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.image.CustomGridView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.FriendCircleArticle;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.find.friendcircle.manager.FriendCircleManager;
import com.peltara.wx.find.friendcircle.manager.FriendCirclePublishRequester;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.microtrip.adapter.PhotoGridViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendCirclePublishActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpAPIResponser,
		AdapterView.OnItemLongClickListener, CustomDialog.OnOperationListener, AMapLocationListener {

	/**
	 * These platform location callbacks do nothing; only the AMapLocation overload further down
	 * handles fixes.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	/**
	 * Picked images in display order, ending with a null entry for the add cell; size 10 means
	 * nine images, the cap checked before adding more.
	 */
	private ArrayList<SNSImage> list = new ArrayList<SNSImage>();
	protected PhotoGridViewAdapter adapter;

	/**
	 * Filled by getRequestParams and the location callback, then published, saved locally and
	 * returned to the caller as the "article" extra.
	 */
	FriendCircleArticle article = new FriendCircleArticle();
	/***已从相册选择过的图片路径***/
	private ArrayList<String> imagePathList;
	/**
	 * Maps each image added by multi-select to its source path, so deleting it also removes the
	 * path from imagePathList and lets it be picked again.
	 */
	private Map<SNSImage, String> imagePathMap = new HashMap<SNSImage, String>();
	/***UI***/
	CustomDialog customDialog;
	EditText content;
	CustomGridView imageGridView;
	/***获取系统默认照相机的返回值**/
	File photoFile;
	/***网络请求客户端***/
	FriendCirclePublishRequester requester;
	/**
	 * Shared request body; location keys written by onLocationChanged stay here and go out
	 * together with the keys set in getRequestParams.
	 */
	Map apiParams = new HashMap();
	/**
	 * Index of the long-pressed grid item, set in onItemLongClick and read when the delete menu
	 * item is chosen.
	 */
	int removeIndex;
	private Context context;
	int ow;
	int oh;

	User self;
	private LinearLayout layout_publish_back;
	private LinearLayout layout_publish_save;
	private LocationManagerProxy mLocationManagerProxy;
	
	/**
	 * 页面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_article_publish);

		initViews();

		initEvents();

		// photoFile is restored because the activity can be recreated while the camera app runs,
		// and the camera result handler reloads the image from that path.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates in case no fix arrived; onLocationChanged also removes them after
		// the first callback.
		mLocationManagerProxy.removeUpdates(this);
		super.onDestroy();
	}

	/**
	 * 组件初始化
	 */
	@Override
	protected void initViews() {
		context = this;
		
		imagePathList = new ArrayList<String>();
		/***初始化数据操作***/
		imageGridView = (CustomGridView) findViewById(R.id.imageGridView);
		content = (EditText) findViewById(R.id.content);
		
		/***图片****/
		list.add(null);
		// The null added just before is the add cell; the other methods assume it stays the last
		// entry.
		adapter = new PhotoGridViewAdapter(this, list);
		imageGridView.setAdapter(adapter);
		imageGridView.setOnItemClickListener(this);
		// The context menu together with the long-click listener below gives the delete action;
		// onItemLongClick decides whether the menu opens.
		registerForContextMenu(imageGridView);
		imageGridView.setOnItemLongClickListener(this);

		self = UserDBManager.getManager().getCurrentUser();

		customDialog = new CustomDialog(this);
		customDialog.setOperationListener(this);
		customDialog.setTitle(R.string.common_choice);
		customDialog.setMessage(getString(R.string.title_choice_picture));
		customDialog.setButtonsText(getString(R.string.common_camera),
				getString(R.string.common_album));
		layout_publish_back = (LinearLayout)findViewById(R.id. layout_publish_back);
		layout_publish_save = (LinearLayout)findViewById(R.id. layout_publish_save);
		
		  //定位，收到第一次定位结果后即移除请求
		  mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		  // Network-based updates with a 60*1000 ms interval; the first callback in
		  // onLocationChanged cancels the request.
		  mLocationManagerProxy.requestLocationData(
		  LocationProviderProxy.AMapNetwork, 60*1000, 15, this);
	}

	/**
	 * 事件初始化
	 */
	@Override
	protected void initEvents() {
		layout_publish_back.setOnClickListener(this);
		layout_publish_save.setOnClickListener(this);
	}

	/**
	 * View点击事件响应方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_publish_back:
			defaultFinish();
			break;

		case R.id.layout_publish_save:
			// Size 1 means only the add cell is present, so a post needs at least one image or
			// non-empty text.
			if (list.size() == 1
					&& StringUtils.isEmpty(content.getText().toString())) {
				showShortToast(R.string.tip_required_article);
				break;
			}
			/***网络请求***/
			requester = new FriendCirclePublishRequester(this);
			// getRequestParams is called here to fill article before publish reads it; its
			// returned map is ignored at this call.
			getRequestParams();
			requester.publish(article);
			break;

		default:
			break;
		}
	}

	/**
	 * 图片列表项点击相应
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		/***
		 * 如果是最后一个图片，则弹出选择图片的对话框
		 */
		if (index != list.size() - 1) {
			/***把URL拼接好显示图片**/			
			List<String> urls = new ArrayList<String>();
			// The loop stops before the last entry so the null add cell is never dereferenced.
			for(int j=0;j<list.size()-1;j++){
				urls.add(StringUtils.getOSSFileURI(list.get(j).image));
			}
			
			//移除选中的图片
			urls.remove(StringUtils.getOSSFileURI(list.get(index).image));
			//加入到首位
			urls.add(0,StringUtils.getOSSFileURI(list.get(index).image));
			
			// For example, three images with the second tapped give URLs [1,2,3], then [1,3], then
			// [2,1,3], so the gallery opens on the tapped image.
			GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(context);
			dialog.setImage(urls.toArray(new String[urls.size()]));
			dialog.show();
		} else {
			// Ten entries means nine images plus the add cell, the maximum.
			if (list.size() == 10)
				showShortToast(R.string.tip_max_nine_picture);
			else
				customDialog.show();
		}
	}

	/**
	 * 网络请求成功结果处理方法
	 */
	@Override
	public void onSuccess(Object data, List<?> datalist, Page page,
			String code, String url) {
		dismissLoadingDialog();
		// Any other code leaves the activity open with the loading dialog dismissed and no message
		// shown.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			/***保存到数据库**/
			 FriendCircleManager.getManager().save(article);
			
			showShortToast(R.string.tip_publish_complete);
			
			Intent intent = new Intent();
			intent.putExtra("article", article);
			this.setResult(RESULT_OK,intent);
			
			list.clear();
			defaultFinish();
		}
	}

	/**
	 * 网络请求失败时调用方法
	 */
	@Override
	public void onFailed(Exception ex) {
		dismissLoadingDialog();
	}

	/**
	 * 网络请求参数集返回方法
	 */
	@Override
	public Map<String, Object> getRequestParams() {
		long time = System.currentTimeMillis();
		
		// More than one entry means at least one image; the copy drops the trailing null so it is
		// not serialized.
		if (list.size() > 1) {
			// 把集合转成对象
			List<SNSImage> temp = new ArrayList<SNSImage>();
			temp.addAll(list);
			temp.remove(temp.size() - 1);
			apiParams.put("thumbnail", JSON.toJSONString(temp));
			// thumbnail and image receive the same JSON array, since each SNSImage carries both
			// its image and thumbnail names and sizes.
			apiParams.put("image", JSON.toJSONString(temp));
			
			article.setThumbnail(String.valueOf(apiParams.get("thumbnail")));
			article.setImage(String.valueOf(apiParams.get("image")));

			temp.clear();
		}
		Map<String,String> map =new HashMap<String,String>();
		map.put("content", content.getText().toString().trim());
		map.put("name", self.nick);
		map.put("icon", self.icon);
		
		// The content field is itself a JSON object of text, nickname and icon, and article stores
		// that JSON string.
		apiParams.put("content",JSON.toJSONString(map));
		apiParams.put("account", self.account);
		apiParams.put("type", 0);
		// gid and createtime share one millisecond timestamp; the home list later matches deleted
		// articles by gid.
		apiParams.put("gid", String.valueOf(time));
		apiParams.put("createtime", String.valueOf(time));
		
		article.setContent(String.valueOf(apiParams.get("content")));
		article.setAccount(String.valueOf(apiParams.get("account")));
		article.setType(String.valueOf(apiParams.get("type")));
		article.setGid(apiParams.get("gid").toString());
		article.setCreatetime(String.valueOf(time));
		
		return apiParams;
	}

	/**
	 * 网络请求开始前准备工作方法
	 */
	@Override
	public void onRequest() {
		showLoadingDialog("正在发布文章……");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Integer.MAX_VALUE is the item id onContextItemSelected checks to recognize delete.
		menu.add(Menu.FIRST, Integer.MAX_VALUE, Menu.FIRST,
				getString(R.string.common_delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == Integer.MAX_VALUE) {
			// list.remove(int) returns the removed image, which is the key for imagePathMap;
			// camera and single-gallery images have no entry, so removedPath is null for them.
			String removedPath = imagePathMap.remove(list.remove(removeIndex));
			if (removedPath != null) {
				imagePathList.remove(removedPath);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {
		// Returning false on an image lets the long press go on to open the context menu;
		// returning true on the add cell consumes it so no menu appears.
		if (list.size() - 1 != index) {
			removeIndex = index;
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
		// 指定调用相机拍照后照片的储存路径
		photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra("orientation", 0);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intentCamera, 1);
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// 10 - list.size() is the number of images still allowed, e.g. three images plus the add
		// cell give 10 - 4 = 6; request code 3 routes the chosen paths back.
		SelectPhotosActivity.startActivityForResult(this, 10 - list.size(), 3);
	}

	/**
	 * Activity返回事件响应方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 相机返回
			if (requestCode == 1) {
				// 加载相机保存到缓存目录下的图片
				Bitmap bitmap = BitmapUtil
						.loadImage(Constant.CACHE_DIR + "/"
								+ photoFile.getName());
				// pack writes the compressed image over photoFile and then renames it, so the
				// captured file name is not kept.
				pack(bitmap, photoFile);
				bitmap.recycle();
			}
			// 从相册选择图片返回
			else if (requestCode == 2) {
				try {
					// Request code 2 resolves a content Uri to a file path; any failure is printed
					// and the image is skipped.
					String picturePath = BitmapUtil
							.getImagePath(getContentResolver(),
									data.getData());
					Bitmap bitmap = BitmapUtil.loadImage(picturePath);
					photoFile = new File(Constant.CACHE_DIR + "/"
							+ StringUtils.getUUID());
					pack(bitmap, photoFile);
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {
				// This local list shadows the image field, hence this.list below.
				ArrayList<String> list = data.getExtras().getStringArrayList(
						"paths");
				for (String str : list) {
					// Paths added earlier are skipped, so selecting the same photos again adds no
					// duplicates.
					if (!imagePathList.contains(str)) {
						if (this.list.size() == 10) {
							showCustomToast(R.string.tip_max_nine_picture);
							// Reaching the cap returns at once and drops the remaining selected
							// paths.
							return;
						} else {
							Bitmap bitmap = BitmapUtil.loadImage(str);
							photoFile = new File(Constant.CACHE_DIR + "/"
									+ StringUtils.getUUID());
							pack(bitmap, photoFile);

							bitmap.recycle();
							imagePathList.add(str);
							// After pack the new image sits just before the add cell at size - 2,
							// so that entry is mapped to its source path.
							imagePathMap.put(this.list.get(this.list.size() - 2), str);
						}
					}
				}
			}
		}
	}

	/***
	 * 打包图片
	 */
	public void pack(Bitmap bitmap, File file) {
		SNSImage image = new SNSImage();

		/***保存原图***/
		Bitmap bitmap1 = BitmapUtil.compressionAndSavePhoto(800,bitmap, file);
		String orgImage = StringUtils.getUUID();
		file.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
		image.image = orgImage;
		image.oh = bitmap1.getHeight();
		image.ow = bitmap1.getWidth();
		
		/***保存缩略图*****/
		String thumbnailFile = StringUtils.getUUID();
		// getThumbnail may return the same bitmap; in that case the thumbnail reuses the image
		// name, and that bitmap is recycled only once below.
		Bitmap thumbnail = BitmapUtil.getThumbnail(bitmap1, thumbnailFile);
		image.th = thumbnail.getHeight();
		image.tw = thumbnail.getWidth();
		
		if (thumbnail == bitmap1) {
			image.thumbnail = image.image;
		} else {
			image.thumbnail = thumbnailFile;
			thumbnail.recycle();
		}
		bitmap1.recycle();
		/***把它存入到集合中去**/
		list.add(list.size() - 1, image);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 定位改变
	 * 
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates are removed on the first callback even if it carries an error, so no further fix
		// is requested.
		mLocationManagerProxy.removeUpdates(this);
		// Error code 0 marks a successful fix; otherwise article and apiParams get no location.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLng = amapLocation.getLongitude();
			Double geoLat = amapLocation.getLatitude();
			String address = amapLocation.getCity();
			//经度和纬度
			double []geo ={geoLng,geoLat};
			article.setGeo(geo);
			//定位地址
			article.setLocation(address != null ? address.replaceAll(" ", "") : "");
				
			//经纬度处理
			apiParams.put("longitude", String.valueOf(geoLng));
			apiParams.put("latitude", String.valueOf(geoLat));
			// Spaces are stripped from the city name, and a null city becomes an empty string.
			apiParams.put("location", address != null ? address.replaceAll(" ", "") : "");
		}
	}
	
}
