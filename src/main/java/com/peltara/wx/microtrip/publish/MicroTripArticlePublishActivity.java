/*
 * Lets the user compose and publish a micro-trip post with text, up to nine photos, optional trip
 * details, and the device's city and coordinates. Photos come from the camera, a single gallery
 * pick or a multi-select screen. pack compresses each one into the cache directory and inserts an
 * SNSImage into list, just before the trailing null add slot that the grid shows. The save and
 * publish buttons both run validate, then getRequestParams, which copies the form, the photos and
 * the time into article before ArticlePublishRequester.publish sends it. onSuccess stores the
 * article through ArticleDBManager, returns it to the caller with a result code for the post type,
 * and closes the screen.
 */
package com.peltara.wx.microtrip.publish;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.dialog.CustomDialog.OnOperationListener;
import com.peltara.wx.common.component.image.CustomGridView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Article;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.ArticlePublishRequester;
import com.peltara.wx.microtrip.adapter.PhotoGridViewAdapter;
import com.peltara.wx.microtrip.manager.ArticleDBManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, grid taps, the camera/album chooser, HTTP callbacks
 * and location updates, so all of these flows share the fields below.
 */
public class MicroTripArticlePublishActivity extends BaseFragmentActivity implements OnClickListener, HttpAPIResponser, OnItemClickListener, OnItemLongClickListener, OnOperationListener, AMapLocationListener{
	
	LinearLayout layout_publish_save,layout_publish_return;
	
	int oh, ow;
	CustomDialog customDialog;
	/**
	 * Photo entries shown by the grid. The list ends with a null entry that stands for the add
	 * slot, and photos are inserted before it, so nine photos make a size of 10.
	 */
	private ArrayList<SNSImage> list = new ArrayList<SNSImage>();
	ArticlePublishRequester requester;
	User self;
	File photoFile;
	/**
	 * Grid position of the long-pressed photo; onItemLongClick sets it and the delete menu item
	 * reads it.
	 */
	int removeIndex;
	protected PhotoGridViewAdapter adapter;
	CustomGridView imageGridView;
	/**
	 * Request fields filled by getRequestParams and by the location callback. The map is kept
	 * between publish attempts, and only the photo keys are removed when the list holds no photos.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();

	EditText content;
	Context context;
	/**
	 * The entity that is filled, published, saved locally and returned to the caller.
	 */
	Article article = new Article();
	private LocationManagerProxy mLocationManagerProxy;
	private HandyTextView visitTime;
	private EditText destination,activeproject,et_trafficno;
	private LinearLayout layout_visitTime,layout_destination,layout_activeproject,layout_traffictype,layout_traffic,layout_anonymous;
	private Spinner traffictype;
	private CheckBox cb_isanonymous;
	
	/**
	 * Calendar captured once in initEvents; every date dialog starts from it.
	 */
	private Calendar c = null; 
	int       mYear;
    int       mMonth;
    int       mDay;
    
    /**
     * Format of the article's local creation time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Post type from the launching intent. 0 shows the trip fields, and 1 hides the traffic number
     * row. Any other value (default 3) gets the non-trip layout and sets no articleType or result
     * code.
     */
    private int index;
    /**
     * Source paths already chosen through the multi-select screen, used to skip duplicates.
     */
    private ArrayList<String> imagePathList;
    /**
     * Maps each photo added from the multi-select screen to its source path, so that deleting the
     * photo also frees the path in imagePathList.
     */
    private HashMap<SNSImage, String> imagePaths = new HashMap<SNSImage, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microtriparticlepublish);
		initViews();
		initEvents();
		// Restores the camera target saved in onSaveInstanceState. onActivityResult reads
		// photoFile for request 1, and the activity may be recreated while the camera app is open.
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
		// Stops location updates in case no fix arrived; otherwise onLocationChanged already
		// removed them after the first callback.
		mLocationManagerProxy.removeUpdates(this);
		super.onDestroy();
	}
	@Override
	protected void initViews() {
		imagePathList=new ArrayList<String>();
		index =getIntent().getIntExtra("index", 3);
		context = this;
		imageGridView = (CustomGridView) findViewById(R.id.imageGridView);
		content = (EditText) findViewById(R.id.content);
		// Null placeholder for the add slot. It must be in the list before the adapter is set,
		// since onItemClick and onItemLongClick treat the last position as that slot.
		list.add(null);
		adapter = new PhotoGridViewAdapter(this, list);
		imageGridView.setAdapter(adapter);
		layout_publish_save = (LinearLayout) findViewById(R.id.layout_publish_save);
		layout_publish_return=(LinearLayout) findViewById(R.id.layout_publish_back);
		// Long presses on grid items open the context menu unless onItemLongClick returns true.
		registerForContextMenu(imageGridView);
		self = MobileApplication.self;
		customDialog = new CustomDialog(this);
		customDialog.setOperationListener(this);
		customDialog.setTitle(R.string.common_choice);
		customDialog.setMessage(getString(R.string.title_choice_picture));
		customDialog.setButtonsText(getString(R.string.common_camera), getString(R.string.common_album));
		
		layout_activeproject=(LinearLayout) findViewById(R.id.layout_activeproject);
		activeproject=(EditText) findViewById(R.id.activeproject);
		layout_visitTime=(LinearLayout) findViewById(R.id.layout_visitTime);
		visitTime=(HandyTextView) findViewById(R.id.visitTime);
		layout_destination=(LinearLayout) findViewById(R.id.layout_destination);
		destination=(EditText) findViewById(R.id.destination);
		layout_traffictype=(LinearLayout) findViewById(R.id.layout_traffictype);
		traffictype=(Spinner) findViewById(R.id.traffictype);
		layout_traffic=(LinearLayout) findViewById(R.id.layout_traffic);
		layout_anonymous=(LinearLayout) findViewById(R.id.layout_anonymous);
		cb_isanonymous=(CheckBox) findViewById(R.id.cb_isanonymous);
		et_trafficno=(EditText) findViewById(R.id.et_trafficno);
		ArrayAdapter<String> _Adapter=new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item,getResources().getStringArray(R.array.traffic_type));
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		traffictype.setAdapter(_Adapter);
		// Default position 3 matches trafficTypeString "3", so a trip post requires a train number
		// until another type is chosen.
		traffictype.setSelection(3, true);
		trafficTypeString="3";
		if(index==0){
			layout_traffic.setVisibility(View.VISIBLE);
			et_trafficno.setHint("火车车次");
		}else if(index==1){
			layout_traffic.setVisibility(View.GONE);
		}
		traffictype.setPrompt("出行类型： ");
		//监听行程类型的变化
		traffictype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// The position is stored as the traffic type text that is sent with the post.
				// Positions 3, 4 and 5 show the number field with a train, flight or ship hint;
				// any other position hides it.
				trafficTypeString=position+"";//3：火车  4：飞机  5：轮船
				if(position==3){
					layout_traffic.setVisibility(View.VISIBLE);
					et_trafficno.setHint("火车车次");
				}else if(position==4){
					layout_traffic.setVisibility(View.VISIBLE);
					et_trafficno.setHint("航班号");
				}else if(position==5){
					layout_traffic.setVisibility(View.VISIBLE);
					et_trafficno.setHint("轮船号");
				}else{
					layout_traffic.setVisibility(View.GONE);
					
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Trip posts (index 0) show destination and traffic type and hide the anonymous option;
		// other types do the reverse.
		if(index==0){
			layout_destination.setVisibility(View.VISIBLE);
			layout_traffictype.setVisibility(View.VISIBLE);
			layout_anonymous.setVisibility(View.GONE);
		}else{
			layout_destination.setVisibility(View.GONE);
			layout_traffictype.setVisibility(View.GONE);
			layout_anonymous.setVisibility(View.VISIBLE);
		}
		layout_activeproject.setVisibility(View.GONE);
		if(index==0){
			layout_visitTime.setVisibility(View.VISIBLE);
			visitTime.setHint("出行时间");
		}else{
			layout_visitTime.setVisibility(View.GONE);
		}
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Requests network-based fixes with a 60 000 ms interval and a 15 metre distance. GPS is
		// switched off in initEvents, and the first callback ends the updates.
		mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 15, this);	
	}
	
	@Override
	protected void initEvents() {
		imageGridView.setOnItemClickListener(this);
		imageGridView.setOnItemLongClickListener(this);
		layout_publish_save.setOnClickListener(this);
		layout_publish_return.setOnClickListener(this);
		findViewById(R.id.btn_pub).setOnClickListener(this);
		//选择旅行时间
		layout_visitTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id 0 builds a DatePickerDialog in onCreateDialog, and the framework reuses it
				// for later calls with the same id.
				showDialog(0);
			}
		});
        /**
         * 获取日历控件对象
         */
        c = Calendar.getInstance(); 
        /**
         * 获取系统日期
         */
        //年
        mYear = c.get(Calendar.YEAR);
        //月
        mMonth = c.get(Calendar.MONTH);
        //日
        mDay = c.get(Calendar.DAY_OF_MONTH);   
        // Must run after initViews, which creates mLocationManagerProxy.
        mLocationManagerProxy.setGpsEnable(false);
	}
	
	@Override
	public void onSuccess(Object data, List<?> list, Page page, String code, String url) {
		// The loading dialog closes on any code. Only ret_ok saves, sets the result and finishes;
		// otherwise the user stays on the form.
		dismissLoadingDialog();
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			ArticleDBManager.getManager().save(article);
			this.showCustomToast(R.string.tip_publish_complete);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("article", article);
		    intent.putExtras(bundle);
			// The result code is the article type parsed as an int. Index values other than 0 and
			// 1 set no result.
			if(index==0){
				this.setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP), intent);
			}else if(index==1){
				this.setResult(Integer.parseInt(CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY), intent);
			}
			defaultFinish();
			// Here list is this method's parameter, which shadows the photo field, so the grid's
			// list is not touched.
			if (list != null) {
				list.clear();
			}
		}
	}
	
	@Override
	public void onFailed(Exception e) {
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		// A size above 1 means at least one photo besides the null add slot. The copy drops that
		// last slot so the JSON holds only photos, and the same array goes out as both the
		// thumbnail key and the file key.
		if (list.size() > 1) {
			ArrayList<SNSImage> temp = new ArrayList<SNSImage>();
			temp.addAll(list);
			temp.remove(temp.size() - 1);
			apiParams.put("thumbnailkey", JSON.toJSONString(temp));
			apiParams.put("filekey", JSON.toJSONString(temp));
			article.setThumbnailkey(String.valueOf(apiParams.get("thumbnailkey")));
			article.setFilekey(String.valueOf(apiParams.get("filekey")));
			temp.clear();
		} else {
			apiParams.remove("thumbnailkey");
			apiParams.remove("filekey");
			article.setThumbnailkey(null);
			article.setFilekey(null);
		}
		apiParams.put("createAccount", self.account);
		// The article id is the current time in milliseconds, as text.
		apiParams.put("articleId",String.valueOf(System.currentTimeMillis()));
		apiParams.put("content", content.getText().toString().trim());
		//根据出行类型和游记类型赋值
		if(index==0){
			//微旅行
			apiParams.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);
		}else if(index==1){
			//微游记
			apiParams.put("articleType",  CodeConstant.MicroTripType.ARTICLE_TYPE_GOSSIPY);
		}
		apiParams.put("fileType", "0");
		if (!TextUtils.isEmpty(activeproject.getText().toString().trim()))
			apiParams.put("activeproject", activeproject.getText().toString().trim());
		
		// Traffic type and traffic number are sent only for trip posts.
		if(index==0){
			apiParams.put("trafficType", trafficTypeString);
			if (!TextUtils.isEmpty(et_trafficno.getText().toString().trim()))
				apiParams.put("trafficNo", et_trafficno.getText().toString().trim());
		}
		
		if (!TextUtils.isEmpty(visitTime.getText().toString().trim()))
			apiParams.put("visitTime", visitTime.getText().toString().trim());
		
		if (!TextUtils.isEmpty(destination.getText().toString().trim()))
			apiParams.put("destination", destination.getText().toString().trim());
		
		if(cb_isanonymous.isChecked()){
			apiParams.put("isanonymous", "Y");
		}else{
			apiParams.put("isanonymous", "N");
		}
	
		article.setActiveproject(String.valueOf(apiParams.get("activeproject")));
		article.setArticleId(String.valueOf(apiParams.get("articleId")));
		article.setCreateAccount(String.valueOf(apiParams.get("createAccount")));
		article.setContent(String.valueOf(apiParams.get("content")));
		article.setCreateAccount(String.valueOf(apiParams.get("createAccount")));
		article.setArticleType(String.valueOf(apiParams.get("articleType")));
		article.setFileType(String.valueOf(apiParams.get("fileType")));
		article.setVisitTime(String.valueOf(apiParams.get("visitTime")));
		article.setDestination(String.valueOf(apiParams.get("destination")));
		article.setTrafficType(String.valueOf(apiParams.get("trafficType")));//3：火车  4：飞机  5：轮船
		if (!TextUtils.isEmpty(et_trafficno.getText().toString().trim()))
			article.setTrafficNo(String.valueOf(apiParams.get("trafficNo")));
		article.setCreatetime(sdf.format(new Date()));
		article.setUser(MobileApplication.self);
		//转换用户信息为JSON字符串
		article.setUserString(JSON.toJSONString(MobileApplication.self));
		article.setIsanonymous(String.valueOf(apiParams.get("isanonymous")));
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog("正在发布……");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// Item id Integer.MAX_VALUE is the marker that onContextItemSelected checks for.
		menu.add(1, Integer.MAX_VALUE, 1, getString(R.string.common_delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == Integer.MAX_VALUE) {
			// Removes the entry at removeIndex from the grid list. If it came from the
			// multi-select screen, its source path is freed too, so that photo can be picked
			// again.
			String removedPath = imagePaths.remove(list.remove(removeIndex));
			if (removedPath != null) {
				imagePathList.remove(removedPath);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks add nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Request 1 is the camera, which wrote to photoFile; its name is resolved under
				// the cache directory.
				Bitmap bitmap = BitmapUtil.loadImage(Constant.CACHE_DIR + "/" + photoFile.getName());
				pack(bitmap, photoFile);
				bitmap.recycle();
			} else if (requestCode == 2) {
				try {
					// Request 2 is a single gallery pick given as a content URI. The image is
					// copied into a new cache file named by a UUID, and any failure is only
					// logged.
					String picturePath = BitmapUtil.getImagePath(getContentResolver(), data.getData());
					Bitmap bitmap = BitmapUtil.loadImage(picturePath);
					photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
					pack(bitmap, photoFile);
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3){  
				// Request 3 returns paths from SelectPhotosActivity. Already-chosen paths are
				// skipped, and the loop stops with a toast once the list holds ten entries (nine
				// photos plus the add slot).
				List<String> paths = data.getExtras().getStringArrayList("paths");
				for(String path : paths){
					if(!imagePathList.contains(path)){
						if (list.size() == 10) {
							showCustomToast(R.string.tip_max_nine_picture);
							return;
						}else{
							Bitmap bitmap = BitmapUtil.loadImage(path);
							photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
							pack(bitmap, photoFile);
							bitmap.recycle();
							imagePathList.add(path);
							// pack inserts just before the add slot, so the new photo sits at size
							// - 2.
							imagePaths.put(list.get(list.size() - 2), path);
						}
					}
				}
			}
		}
	}
	
 @Override
 protected void onNewIntent(Intent intent) {
 	super.onNewIntent(intent);
	// Code 100 delivers picked paths through a new intent to this running activity. These photos
	// are added as in request 3 but are not recorded in imagePathList or imagePaths, so later
	// picks do not skip them.
	if (intent.getIntExtra("code",-1) == 100) {
		List<String> paths = intent.getStringArrayListExtra("paths");
		for(String path : paths){
			if(!imagePathList.contains(path)){
				if (list.size() == 10) {
					showCustomToast(R.string.tip_max_nine_picture);
					return;
				}else{
					Bitmap bitmap = BitmapUtil.loadImage(path);
					photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
					pack(bitmap, photoFile);
					bitmap.recycle();
				}
			}
		}
	}  
}

	@Override
	public void onClick(View v) {
		// Save and publish run the same steps: validate, fill article through getRequestParams,
		// then publish it.
		switch (v.getId()) {
		case R.id.layout_publish_back:
			defaultFinish();
			break;
		case R.id.layout_publish_save:
			//保存本文
			if (validate()) {
				requester = new ArticlePublishRequester(this);
				getRequestParams();
				requester.publish(article);
			}
			break;
		case R.id.btn_pub:
			//发布文章
			if (validate()) {
				requester = new ArticlePublishRequester(this);
				getRequestParams();
				requester.publish(article);
			}
			break;
		}
	}

	/**
	 * Returns false after showing a toast for the first missing field. Trip posts need a visit
	 * time, a destination and, for traffic types 3 to 5, a number. Every post needs text or at
	 * least one photo.
	 */
	protected boolean validate() {
		boolean validate = false;
		if(index==0){
			if (TextUtils.isEmpty(visitTime.getText().toString().trim())) {
				showCustomToast("出行时间不能为空");
				return validate;
			} else if (TextUtils.isEmpty(destination.getText().toString().trim())) {
				showCustomToast("目的地不能为空");
				return validate;
			}else if((trafficTypeString.equals("3")||trafficTypeString.equals("4")||trafficTypeString.equals("5"))){
				if(TextUtils.isEmpty(et_trafficno.getText().toString().trim())){
					if(trafficTypeString.equals("3")){
						showCustomToast("火车车次不能为空");
					}else if(trafficTypeString.equals("4")){
						showCustomToast("航班号不能为空");
					}else if(trafficTypeString.equals("5")){
						showCustomToast("轮船号不能为空");
					}
					return validate;
				}
			}
		}
		// Size 1 means only the add slot is present. For example, no photos and blank text fail,
		// while one photo with empty text passes. The text is not trimmed here, so spaces alone
		// count as content.
		if (list.size() == 1 && TextUtils.isEmpty(content.getText().toString())) {
			showCustomToast(R.string.tip_required_article);
			return validate;
		} else {
			validate = true;
		}
		return validate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// The last position is the add slot. At ten entries the nine-photo limit toast shows;
		// otherwise the camera/album chooser opens.
		if (index == (list.size() - 1)) {
			if(list.size() == 10){
				this.showCustomToast(R.string.tip_max_nine_picture);
			}else{
				customDialog.show();
			}
		} else {
			// Builds URLs for every photo except the add slot, then moves the tapped one to the
			// front so the gallery opens on it.
			List<String> urls = new ArrayList<String>();
			for (int i=0;i<list.size()-1;i++) {
				urls.add(StringUtils.getOSSFileURI(list.get(i).image));
			}
			urls.remove(StringUtils.getOSSFileURI(list.get(index).image));
			urls.add(0, StringUtils.getOSSFileURI(list.get(index).image));
			GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(context);
			dialog.setImage(urls.toArray(new String[urls.size()]));
			dialog.show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
		// Returning true on the add slot consumes the press, so no delete menu appears. Returning
		// false lets the registered context menu open for a photo.
		if ((list.size() - 1) == index)
			return true;
		removeIndex = index;
		return false;
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
		// A new UUID file in the cache directory is the camera's output target;
		// onSaveInstanceState keeps its path.
		photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra("orientation", 0);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intentCamera, 1);
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// Allows only the free slots. With three photos the list has four entries, so 10 - 4 = 6
		// more may be chosen; the results come back as request 3.
		SelectPhotosActivity.startActivityForResult(this,
				10 - list.size(), 3);
	}

	/**
	 * Compresses bitmap into file through BitmapUtil with argument 600. The file is then renamed
	 * to a fresh UUID under the cache directory, and that UUID becomes the image key alongside the
	 * compressed bitmap's size.
	 */
	public void pack(Bitmap bitmap, File file) {
		SNSImage image = new SNSImage();
		bitmap = BitmapUtil.compressionAndSavePhoto(600, bitmap, file);
		String orgImage = StringUtils.getUUID();
		file.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
		image.image	= orgImage;
		image.oh	= bitmap.getHeight();
		image.ow	= bitmap.getWidth();
		String thumbnailFile = StringUtils.getUUID();
		Bitmap thumbnailBitmap = BitmapUtil.getThumbnail(bitmap, thumbnailFile);
		image.th = thumbnailBitmap.getHeight();
		image.tw = thumbnailBitmap.getWidth();
		// When getThumbnail returns the same bitmap, both keys share the image UUID and that
		// bitmap is not recycled here.
		if (thumbnailBitmap == bitmap){
			image.thumbnail = image.image;
		}else{
			image.thumbnail	= thumbnailFile;
			thumbnailBitmap.recycle();
		}
		if (!bitmap.isRecycled()){
			bitmap.recycle();
		}
		// Inserts before the add slot so the slot stays last.
		list.add(list.size() - 1, image);
		adapter.notifyDataSetChanged();
	}
	
	
	 /**
     * 
     * 当Activity调用showDialog函数时会触发该函数的调用：<br>
     * 1. 使用这种方式可以依据不同的id生成不同风格的dialog<br>
     * 
     */
    @Override
    protected Dialog onCreateDialog(int id) {
         /**
         * 初始化当前日期
         */
        mYear = c.get(Calendar.YEAR);
        // Resets the fields from c, so each new dialog starts at the time captured in initEvents
        // rather than at the last picked date.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    	
        Dialog dialog = null;
        switch (id) {
        // Ids 0 and 1 build the same picker; only id 0 is requested in this class.
        case 0:
            /**
             * 创建日期对话框，传入初始的年、月、日，使用当前的日期
             */
            dialog = new DatePickerDialog(this, 
                    mDateSetListener,
                    mYear, mMonth, mDay);
            break;
        case 1:
            dialog = new DatePickerDialog(this, 
                    mDateSetListener,
                    mYear, mMonth, mDay);
            break;
        default:
        	break;
        }
        return dialog;
    }
    
    /**
     * 日期控件的事件
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, 
                int monthOfYear, int dayOfMonth) {
            mYear = year;
            
            // monthOfYear is zero-based, so values below 9 are months 1 to 9 and get a leading
            // zero, as do days up to 9. For example, month index 2 and day 7 give 03 and 07 in the
            // year-month-day text that validate and getRequestParams read.
            if(monthOfYear<9){
            	mMonth = monthOfYear + 1;
            	String month="0"+mMonth;
            	if(dayOfMonth<=9){
            		mDay = dayOfMonth;
            		String day="0"+mDay;
            		visitTime.setText(String.valueOf(mYear)+"年"+month+"月"+day+"日");
            	}else{
            		mDay = dayOfMonth;
            		String day=String.valueOf(mDay);
            		visitTime.setText(String.valueOf(mYear)+"年"+month+"月"+day+"日");
               }
               mDay = dayOfMonth;
            }else{
            	if(dayOfMonth<=9){
            		mMonth = monthOfYear + 1;
            		String month=String.valueOf(mMonth);
            		mDay = dayOfMonth;
            		String day="0"+mDay;
            		visitTime.setText(String.valueOf(mYear)+"年"+month+"月"+day+"日");
            	}else{
            		mMonth = monthOfYear + 1;
            		String month=String.valueOf(mMonth);
            		mDay = dayOfMonth;
            		String day=String.valueOf(mDay);
            		visitTime.setText(String.valueOf(mYear)+"年"+month+"月"+day+"日");
               }
               mDay = dayOfMonth;
            }
        }
    };
    
    int  timeFlag;
    /**
     * Spinner position as text. "3" matches the default selection made in initViews.
     */
    private String trafficTypeString="";//3：火车  4：飞机  5：轮船
    
    /** 
     * 隐藏虚拟键盘
     */
    private void hideIM(View edt) {
        // Hides the soft keyboard only when the view is attached to a window; any exception is
        // ignored.
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
   
        } catch (Exception e) {
        }
    }

	/**
	 * These plain location callbacks come with the listener type but do nothing; fixes arrive
	 * through the AMapLocation overload.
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

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates stop on the first callback, whether it succeeds or fails, so the location is
		// fetched once per screen.
		mLocationManagerProxy.removeUpdates(this);
		// Error code 0 means success. The city with spaces removed becomes the location, or empty
		// text when there is no city, and the values go into both article and apiParams.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			Double geoLng = amapLocation.getLongitude();
			Double geoLat = amapLocation.getLatitude();
			String address = amapLocation.getCity();
			article.setLongitude(String.valueOf(geoLng));
			article.setLatitude(String.valueOf(geoLat));
			article.setLocation(address!=null?address.replaceAll(" ", ""):"");
			
			apiParams.put("longitude", String.valueOf(geoLng));
			apiParams.put("latitude", String.valueOf(geoLat));
			apiParams.put("location", address!=null?address.replaceAll(" ", ""):"");
		}
	}
}
