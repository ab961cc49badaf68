/*
 * Profile editing screen: it loads the signed-in user from MobileApplication.self into a photo
 * wall, a label grid and text fields, lets the user change them through dialogs and child
 * activities, then sends them all in one update. The photo wall is backed by list, whose last slot
 * holds a null placeholder for the add cell and whose first entry is the avatar. Camera,
 * single-album and multi-album results go through pack, which compresses, renames and inserts each
 * image before the placeholder. Saving calls getRequestParams, which builds both the request map
 * and newUser. Only a success code copies newUser into the app and the local database and closes
 * the screen.
 */
package com.peltara.wx.me.myspase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.peltara.wx.R;
import com.peltara.wx.common.adapter.SimpleListDialogAdapter;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.dialog.CustomDialog.OnOperationListener;
import com.peltara.wx.common.component.emotico.EmoticonsTextView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.component.image.GridViewPhoto;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.dialog.SimpleListDialog;
import com.peltara.wx.common.dialog.SimpleListDialog.onSimpleListItemClickListener;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.User;
import com.peltara.wx.me.MeInfoUpdateRequester;
import com.peltara.wx.me.manager.UserDBManager;
import com.peltara.wx.me.myspase.adapter.GridViewLabelAdapter;
import com.peltara.wx.me.myspase.adapter.GridViewPhotoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片
 * 选择日期
 * 修改头像 长按 设置为头像  删除
 */
@SuppressLint("InflateParams")
public class MySpaceEditActivity extends BaseFragmentActivity implements OnItemClickListener,OnItemLongClickListener,OnClickListener,HttpAPIResponser,OnOperationListener{
	/**
	 * Shows list through adapter; this activity handles both its item clicks and its long clicks.
	 */
	private GridViewPhoto avatar_container = null;
	private LinearLayout layout_myspaceedit_return,layout_myspaceedit_save;
	private RelativeLayout layout_user_nick,layout_user_height,layout_user_weight,layout_profession,layout_city,layout_user_birthday;
	private HandyTextView user_nick,user_birthday,user_height,user_weight,user_city;
	private EditText user_signature, user_hobby, user_hometown, user_company, 
	user_school, user_work_location, user_office_building, user_life_location, user_life_zone;
	private EmoticonsTextView industry_job;//行业职位
	private GridView personlabel_gv;
	private ImageView industry_icon;//行业图标
	private HandyTextView user_profession;
	GridViewPhotoAdapter adapter;
	
	
	private GridViewLabelAdapter labelAdapter = null;
	/**
	 * Personal labels, parsed from the user's JSON array string, replaced wholesale by the
	 * MyLabelActivity result and serialized back with JSON.toJSONString on save.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	
	/**
	 * Photo wall entries: stored image names followed by a null that renders as the add cell.
	 * Index 0 is the avatar, size 1 means no photos, and size num + 1 means the wall is full.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	
	/**
	 * Three resource arrays used in parallel by one index: the name is shown, the pic entry picks
	 * the icon, and the num entry is the code written into the profession string.
	 */
	private String[] arrayIndustryName;
	private String[] arrayIndustryrPic;
	private String[] arrayIndustryNum;
	
	CustomDialog customDialog;
	Context context;
	/**
	 * Camera target file. It is saved in onSaveInstanceState and restored in onCreate, so result
	 * case 1 can still find the file if the activity was recreated while the camera was open.
	 */
	File photoFile;
	int removeIndex;
    /**
     * Most photos allowed; checks compare list.size() with num + 1 because the placeholder takes
     * one extra slot.
     */
    private int num=8;
    private int corner=5;
	public static final int REQUEST_LABEL = 97;
	public static final int REQUEST_CITY = 98;
	public static final int REQUEST_PROFESSION = 99;
	/**
	 * Index into the industry arrays; 99 means no industry, as EditIndustryActivity returns it,
	 * and makes getRequestParams write an empty code.
	 */
	private int industryPosition=0;
	MeInfoUpdateRequester requester;
    int timeFlag;
    
	private Calendar c = null;
    private String picturePath;
	
    /**
     * Profile as loaded, used to fill the fields and pre-fill the edit dialogs; the edits live in
     * the views until getRequestParams reads them.
     */
    private User user;
    
    /**
     * Built by getRequestParams and written back to the app and database only after a successful
     * save.
     */
    User newUser = null;
    
    
	/**
	 * initViews must run before init, because init reads user, the placeholder in list and the
	 * adapters that initViews sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myspace_edit);
		initViews();
		initEvents();
		init();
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
	protected void initViews() {
		user=MobileApplication.self;
		imagePathList = new ArrayList<String>();
		//我的图片空间
		avatar_container = (GridViewPhoto)findViewById(R.id.avatar_container);
		
		context = this;

		customDialog = new CustomDialog(this);
		customDialog.setOperationListener(this);
		customDialog.setTitle(R.string.common_choice);
		customDialog.setMessage(getString(R.string.title_choice_picture));
		customDialog.setButtonsText(getString(R.string.common_camera), getString(R.string.common_album));
		
		// The placeholder is added before the adapter is built; every later insert uses
		// list.size() - 1 so it stays last.
		list.add(null);
		adapter=new GridViewPhotoAdapter(this,list);
		avatar_container.setAdapter(adapter);
		
		//返回键按钮
		layout_myspaceedit_return = (LinearLayout)findViewById(R.id.layout_myspaceedit_return);
		
		//昵称
		layout_user_nick = (RelativeLayout)findViewById(R.id.layout_user_nick);
		user_nick = (HandyTextView)findViewById(R.id.user_nick);
		
		//生日
		layout_user_birthday = (RelativeLayout)findViewById(R.id.layout_user_birthday);
		user_birthday = (HandyTextView)findViewById(R.id.user_birthday);
		
		//身高
		layout_user_height = (RelativeLayout)findViewById(R.id.layout_user_height);
		user_height = (HandyTextView)findViewById(R.id.user_height);
		
		//体重
		layout_user_weight = (RelativeLayout)findViewById(R.id.layout_user_weight);
		user_weight = (HandyTextView)findViewById(R.id.user_weight);
		
		//行业职务
		layout_profession = (RelativeLayout)findViewById(R.id.layout_profession);
		user_profession = (HandyTextView) findViewById(R.id.user_profession);
		
		//行业职位
		industry_job= (EmoticonsTextView)findViewById(R.id.tv_industry_job);
		
		//行业图标
		industry_icon=(ImageView)findViewById(R.id.industry_icon);
		
		//所在城市
		layout_city = (RelativeLayout)findViewById(R.id.layout_city);
		user_city = (HandyTextView)findViewById(R.id.user_city);
		
		//个性签名
		user_signature = (EditText)findViewById(R.id.user_signature);
		
		//兴趣爱好
		user_hobby = (EditText)findViewById(R.id.user_hobby);
		
		//家乡
		user_hometown = (EditText)findViewById(R.id.user_hometown);
		
		//公司
		user_company = (EditText)findViewById(R.id.user_company);
		
		//学校
		user_school = (EditText)findViewById(R.id.user_school);
		
		//工作区域
		user_work_location = (EditText)findViewById(R.id.user_work_location);
		
		//办公楼
		user_office_building = (EditText)findViewById(R.id.user_office_building);
		
		//生活小区
		user_life_location = (EditText)findViewById(R.id.user_life_location);
		
		//生活片区
		user_life_zone = (EditText)findViewById(R.id.user_life_zone);
		
		//保存
		layout_myspaceedit_save = (LinearLayout)findViewById(R.id.layout_myspaceedit_save);
		
		//个性标签
		personlabel_gv = (GridView)findViewById(R.id.personlabel_gv);
		labelAdapter = new GridViewLabelAdapter(context,arrayList,"0");
		personlabel_gv.setAdapter(labelAdapter);
	}

	@Override
	protected void initEvents() {
		avatar_container.setOnItemClickListener(this);
		avatar_container.setOnItemLongClickListener(this);
		//返回
		layout_myspaceedit_return.setOnClickListener(this);
		//保存
		layout_myspaceedit_save.setOnClickListener(this);
		//行业职位
		layout_profession.setOnClickListener(this);
		//所在城市
		layout_city.setOnClickListener(this);
		//昵称
		layout_user_nick.setOnClickListener(this);
		//身高
		layout_user_height.setOnClickListener(this);
		//体重
		layout_user_weight.setOnClickListener(this);
		//出生日期
		layout_user_birthday.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				showDialog(0);
			}
		});
		// 获取当前的年、月、日、计算年龄需要
		c = Calendar.getInstance();
		// Default picker date is 18 years before today; onCreateDialog sets the same values again
		// each time it builds the picker.
		mYear = c.get(Calendar.YEAR) - 18;
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		//个性标签
		(findViewById(R.id.htv_personlabel)).setOnClickListener(this);
	}


	/**
	 * Copies the stored user into the views; needs the industry arrays loaded first because the
	 * profession lookup indexes them.
	 */
	protected void init()
	{
		arrayIndustryName=context.getResources().getStringArray(R.array.industry_name);
		arrayIndustryrPic=context.getResources().getStringArray(R.array.industry_pic);
		arrayIndustryNum=context.getResources().getStringArray(R.array.industry_num);
		// With only the placeholder in list, this puts the icon at index 0.
		list.add(list.size() - 1, user.getIcon());
		// Stored photos are a JSON array whose first entry is the icon, as getRequestParams writes
		// them. That entry, when present, is dropped here because the icon was already added above.
		if(user.getPhotos()!=null&&!"".equals(user.getPhotos()))
		{
		List<String> photos=JSON.parseObject(user.getPhotos(), new TypeReference<List<String>>() { });
		if (!photos.isEmpty())
			photos.remove(0);
		list.addAll(list.size()-1, photos);
		}
		adapter.notifyDataSetChanged();
		// A null nick falls back to the account name.
		user_nick.setText(user.getNick()==null?user.getAccount():user.getNick());
		user_birthday.setText(user.getBirthday());
		String profession=user.getProfession();
		if(!TextUtils.isEmpty(profession))
		{
			// Profession is stored as code|job, split on a literal pipe. Trailing empty pieces are
			// dropped, so "12|" gives ["12"] and takes the length-1 branch, while "|Chef" gives
			// ["", "Chef"] and only the job is shown.
			String strs[]=profession.split("\\|");
			if(strs.length==1)
			{
				if(!"".equals(strs[0]))
				{
					// Linear search for the code; a code not found leaves m at 0, so the first
					// industry is shown.
					int m=0;
					for (int j = 0; j < arrayIndustryNum.length; j++) {
						if(arrayIndustryNum[j].equals(strs[0])){
							m = j;
							break;
						}
					}
					industryPosition=m;
					user_profession.setText(arrayIndustryName[m]);
					industry_icon.setImageResource(BitmapUtil.getBigIconResourceId(arrayIndustryrPic[m]));
				}
			}
			else if(strs.length>1)
			{
				if(!"".equals(strs[0]))
				{
					int m=0;
					for (int j = 0; j < arrayIndustryNum.length; j++) {
						if(arrayIndustryNum[j].equals(strs[0])){
							m = j;
							break;
						}
					}
					industryPosition=m;
					user_profession.setText(arrayIndustryName[m]);
					industry_icon.setImageResource(BitmapUtil.getBigIconResourceId(arrayIndustryrPic[m]));
				}
				industry_job.setText(strs[1]);
			}
		}
		
		user_height.setText(user.getHeight());
		user_weight.setText(user.getWeight());
		user_city.setText(user.getCity());
		user_signature.setText(user.getMotto());
		user_hobby.setText(user.getLabel());
		user_hometown.setText(user.getHometown());
		user_company.setText(user.getCompany());
		user_school.setText(user.getSchool());
		user_work_location.setText(user.getWorkarea());
		user_office_building.setText(user.getOfficebuilding());
		user_life_location.setText(user.getCommunity());
		user_life_zone.setText(user.getZone());
		
//		判断个性标签不为空时，则显示
		arrayList.clear();
		if(!TextUtils.isEmpty(user.getPersonlabel()))
		{
			arrayList.addAll(JSON.parseArray(user.getPersonlabel(), String.class));
			labelAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * A photo cell opens a gallery and the add cell opens the camera/album chooser. For list
	 * [A,B,C,null] and position 1, the gallery gets URLs for [B,A,C], so the clicked image is
	 * shown first.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		if (position != list.size() - 1) {
			
			List<String> urls = new ArrayList<String>();
			for (int i = 0; i < list.size() - 1; i++) {
				urls.add(StringUtils.getOSSFileURI(list.get(i)));
			}
			// remove(Object) drops the first equal URL, so a duplicate name keeps its later copy.
			urls.remove(StringUtils.getOSSFileURI(list.get(position)));
			urls.add(0, StringUtils.getOSSFileURI(list.get(position)));
			GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(context);
			dialog.setImage(urls.toArray(new String[urls.size()]));
			dialog.show();
			
		} else {
			// A full wall shows a toast instead of the chooser.
			if(list.size()==(num+1))
			{
				showCustomToast(R.string.tip_max_eight_picture);
				return;
			}
			customDialog.show();
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
		case 1: //拍照
			if (resultCode == RESULT_OK) {
				// Same path onLeftClick built, since photoFile lives in Constant.CACHE_DIR.
				Bitmap bitmap = BitmapUtil.loadImage(Constant.CACHE_DIR + "/" + photoFile.getName());
				// pack has already written the compressed copy, so the decoded bitmap can be
				// recycled right after.
				pack(bitmap, photoFile);
			    bitmap.recycle();
				}
			break;
		case 2: //相册单选
			if (resultCode == RESULT_OK) {
				// Any failure here, such as a missing data intent or an unreadable image, is
				// printed and the pick is ignored.
				try {
					Uri uri = data.getData();
					String picturePath = BitmapUtil.getImagePath(this.getContentResolver(), uri);
					Bitmap bitmap = BitmapUtil.loadImage(picturePath);
					photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
					pack(bitmap, photoFile);
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3: //相册多选
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				ArrayList<String> paths = bundle.getStringArrayList("paths");
				
				// Paths already added from this screen are skipped; once the wall is full the loop
				// stops with a toast and the remaining selections are dropped.
				for (String path : paths) {
					if (!imagePathList.contains(path)) {
						if(list.size()==(num+1))
						{
							showCustomToast(R.string.tip_max_eight_picture);
							break;
						}
						Bitmap bitmap = BitmapUtil.loadImage(path);
						photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
						pack(bitmap, photoFile);
						bitmap.recycle();
						imagePathList.add(path);
						// After pack the new entry sits just before the placeholder at size - 2.
						// Mapping its stored name to the source path lets a later delete free that
						// path for reselection.
						imagePathNames.put(list.get(list.size() - 2), path);
					}
				}
			}
			break;
		case REQUEST_LABEL: //个性标签
			// -1 is the value of RESULT_OK.
			if(resultCode == -1 && data != null){
				
				ArrayList<String> labels = data.getExtras().getStringArrayList("arrayList");
				arrayList.clear();
				arrayList.addAll(labels);
				labelAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CITY: //选择城市
			// 30 and 20 are compared as plain values; they are the result codes the city and
			// industry screens return.
			if(resultCode == 30 && data != null){
				String area = data.getExtras().getString("area");
				user_city.setText(area);
			}
			break;
		case REQUEST_PROFESSION:
			if(resultCode == 20 && data != null){
				Bundle bundle=data.getExtras();
				int position=bundle.getInt("position");
				String job=bundle.getString("job");
				industryPosition=position;
				// Position 99 clears both the industry name and the icon; any other position must
				// be a valid index into the industry arrays.
				user_profession.setText(position==99?"":arrayIndustryName[position]);
				industry_job.setText(job);
				if(position!=99)
				{
					industry_icon.setImageResource(BitmapUtil.getBigIconResourceId(arrayIndustryrPic[position]));
				}
				else
				  industry_icon.setImageBitmap(null);
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//点击返回图标
		case R.id.layout_myspaceedit_return:
			defaultFinish();
			break;
		//保存
		case R.id.layout_myspaceedit_save:
			updateMySpace();
			break;
			//昵称
		case R.id.layout_user_nick:
			// Pre-filled from the stored user, not from the text on screen, so an earlier unsaved
			// nick edit is not shown. Confirming only changes user_nick; nothing is saved until
			// the save button.
			final View textEntryView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_text_entry, null);
			//设置自定义View时，要设定初始值
			if (!TextUtils.isEmpty(user.getNick())) {
				((EditText) textEntryView.findViewById(R.id.username_edit)).setText(user.getNick());
			}
			new AlertDialog.Builder(this)
			.setView(textEntryView)
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//如果是自定义View，要通过该种方式获取值
							user_nick.setText(((EditText)textEntryView.findViewById(R.id.username_edit)).getText());
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create().show();
			break;
		//身高
		case R.id.layout_user_height:
			// Same flow as the nick dialog; after copying the value, hideIM closes the keyboard
			// the entry field opened.
			final View textEntryViewHeight = LayoutInflater.from(context).inflate(R.layout.alert_dialog_text_entry_heightandweight, null);
			//设置自定义View时，要设定初始值
			if (!TextUtils.isEmpty(user.getHeight())) {
				((EditText) textEntryViewHeight.findViewById(R.id.username_edit)).setText(user.getHeight());
			}
			
			//身高输入框
			AlertDialog alertdialogBuild_height = new AlertDialog.Builder(this)
			.setView(textEntryViewHeight)
			.setTitle("填写身高")
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//如果是自定义View，要通过该种方式获取值
							user_height.setText(((EditText)textEntryViewHeight.findViewById(R.id.username_edit)).getText());
							hideIM(textEntryViewHeight);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			alertdialogBuild_height.show();
			break;
		//体重
		case R.id.layout_user_weight:
			final View textEntryViewWeight = LayoutInflater.from(context).inflate(R.layout.alert_dialog_text_entry_heightandweight, null);
			//设置自定义View时，要设定初始值
			if (!TextUtils.isEmpty(user.getWeight())) {
				((EditText) textEntryViewWeight.findViewById(R.id.username_edit)).setText(user.getWeight());
			}
			
			//体重输入框
			AlertDialog alertdialogBuild_weight = new AlertDialog.Builder(this)
			.setView(textEntryViewWeight)
			.setTitle("填写体重")
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//如果是自定义View，要通过该种方式获取值
							user_weight.setText(((EditText)textEntryViewWeight.findViewById(R.id.username_edit)).getText());
							hideIM(textEntryViewWeight);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			alertdialogBuild_weight.show();
			break;
		//行业职位
		case R.id.layout_profession:
			// Sends the stored profession split into code and job. An input of "|" splits to an
			// empty array, so the length-0 branch sends empty extras; the result comes back as
			// REQUEST_PROFESSION.
			Intent professionIntent=new Intent(context,EditIndustryActivity.class);
			String proString=user.getProfession();
			if(!TextUtils.isEmpty(proString))
			{
				String strs[]=proString.split("\\|");
				if(strs.length==0)
				{
					professionIntent.putExtra("profession", "");
					professionIntent.putExtra("job", "");
				}
				else if(strs.length==1)
				{
					if(!"".equals(strs[0]))
					{
						professionIntent.putExtra("profession", strs[0]);
					    professionIntent.putExtra("job", "");
					}
				}
				else  //strs.length>1
				{
					if(!"".equals(strs[0]))
					{
						professionIntent.putExtra("profession", strs[0]);
					}
					professionIntent.putExtra("job", strs[1]);
				}
			}
			else
			{
				professionIntent.putExtra("profession", "");
				professionIntent.putExtra("job","");
			}
			
			startActivityForResult(professionIntent, REQUEST_PROFESSION);
			break;
		//所在城市
		case R.id.layout_city:
			Intent cityIntent=new Intent(context,CitySelActivity.class);
			cityIntent.putExtra("type", "INFOPUBLISH");
			startActivityForResult(cityIntent, REQUEST_CITY);
			break;
			//个性标签
		case R.id.htv_personlabel:
			Intent intentPersonLabel = new Intent(context,MyLabelActivity.class);
			Bundle bundle = new Bundle();
			// Passes the current labels so MyLabelActivity starts from them; its result replaces
			// arrayList.
			bundle.putStringArrayList("arrayList", arrayList);
			intentPersonLabel.putExtras(bundle);
			startActivityForResult(intentPersonLabel, REQUEST_LABEL);
			break;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// 添加删除菜单项
		menu.add(1, Integer.MAX_VALUE, 1, getString(R.string.common_delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	/**
	 * Every item, including the delete item with id Integer.MAX_VALUE, just returns true with no
	 * action; photos are deleted through the long-click dialog.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		// 获取MenuItem的编号,并进行判断
		switch (menuItem.getItemId()) {
		default:
			return true;
		}
	}

	
	
	/**
	 * 长按图片
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// The add cell is ignored but still consumes the event.
		if (list.size() - 1 != position) {
			
			SimpleListDialog mSimpleListDialog = new SimpleListDialog(context);
			mSimpleListDialog.setTitle("请选择操作");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(context, "设置为头像", "删除该图片"));

			mSimpleListDialog.setOnSimpleListItemClickListener(new onSimpleListItemClickListener() {
				@Override
				public void onItemClick(int which) {
					switch (which) {
					case 0:{
						// Swaps the chosen photo with index 0. For [A,B,C,null] and position 2:
						// take C, giving [A,B,null]; insert A at 2, giving [A,B,A,null]; drop
						// index 0, giving [B,A,null]; put C first, giving [C,B,A,null].
						removeIndex = position;						
						// 设置头像：与第一张图片交换位置
						String iconTmp;
						iconTmp = list.get(removeIndex);
						list.remove(removeIndex);
						list.add(position, list.get(0));
						list.remove(0);
						list.add(0, iconTmp);
						adapter.notifyDataSetChanged();
						}
						break;
					case 1:
						removeIndex = position;
						// imagePathNames returns a source path only for images added by
						// multi-select; for others it returns null and imagePathList is left
						// unchanged.
						imagePathList.remove(imagePathNames.remove(list.get(removeIndex)));
						list.remove(removeIndex);
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			});
			mSimpleListDialog.show();
		}
		// true 可以消费事件, 不再执行onItemClick
		return true;
	}
	
	@SuppressWarnings("unused")
	private String getResourcesData(int resId)
	{
		return context.getResources().getString(resId);
	}
	
	/**
	 * Only ret_ok updates local data and closes; any other code shows a toast and keeps the edits
	 * on screen.
	 */
	@Override
	public void onSuccess(Object data, List<?> list, Page page,
			String resultCode, String url) {
		dismissLoadingDialog();
		if (CodeConstant.ReturnCode.ret_ok.equals(resultCode)) {
			//更新本地文件开始：
			updateLocalUser();
			defaultFinish();
			//更新本地文件结束：
		} else {
			showCustomToast("更新失败！");		
			}
	}

	@Override
	public void onFailed(Exception e) {
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		String name = user_nick.getText().toString().trim();
		String birthady = user_birthday.getText().toString().trim();
		String height = user_height.getText().toString().trim();
		String weight = user_weight.getText().toString().trim();

		// With position 99 and an empty job the result is "". Otherwise it is code|job, where the
		// code is empty for 99 or an empty industry name: position 3 with job "Chef" gives
		// arrayIndustryNum[3] + "|Chef", and 99 with "Chef" gives "|Chef".
		String profession=industryPosition==99&&TextUtils.isEmpty(industry_job.getText().toString())?"":(industryPosition==99||TextUtils.isEmpty(user_profession.getText())?"":arrayIndustryNum[industryPosition])+"|"+industry_job.getText().toString().trim();
		String city = user_city.getText().toString().trim();
		String signature = user_signature.getText().toString().trim();
		String hobby = user_hobby.getText().toString().trim();
		String hometown = user_hometown.getText().toString().trim();
		String company = user_company.getText().toString().trim();
		String school = user_school.getText().toString().trim();
		String workarea = user_work_location.getText().toString().trim();
		String officeBuilding = user_office_building.getText().toString().trim();
		String lifearea = user_life_location.getText().toString().trim();
		String lifezone = user_life_zone.getText().toString().trim();
		
		Map<String, Object> apiParams = new HashMap<String, Object>();
		// Drops the placeholder and sends the first name as icon and all names, icon included, as
		// photos. For [A,B,null] this gives icon A and photos ["A","B"], which is why init drops
		// the first parsed entry.
		if (list.size() > 1) {
			ArrayList<String> temp = new ArrayList<String>();
			temp.addAll(list);
			temp.remove(temp.size() - 1);
			apiParams.put("icon",temp.get(0));
			apiParams.put("photos",JSON.toJSONString(temp));
			temp.clear();
		}
		apiParams.put("account", user.getAccount());
		apiParams.put("nick", name);
		apiParams.put("birthday", birthady);
		apiParams.put("height", height);
		apiParams.put("weight", weight);
		apiParams.put("profession", profession);
		apiParams.put("motto", signature);
		apiParams.put("label", hobby);
		apiParams.put("hometown", hometown);
		apiParams.put("company", company);
		apiParams.put("school", school);
		apiParams.put("community", lifearea);
		apiParams.put("zone", lifezone);
		apiParams.put("workarea", workarea);
		apiParams.put("officebuilding", officeBuilding);
		apiParams.put("city", city);
		apiParams.put("personlabel", JSON.toJSONString(arrayList));
		
		newUser = new User();
		newUser.setAccount(user.getAccount());
		newUser.setNick(name);
		newUser.setBirthday(birthady);
		newUser.setHeight(height);
		newUser.setWeight(weight);
		newUser.setProfession(profession);
		newUser.setMotto(signature);
		newUser.setLabel(hobby);
		newUser.setHometown(hometown);
		newUser.setCompany(company);
		newUser.setSchool(school);
		newUser.setCity(city);
		newUser.setCommunity(lifearea);
		newUser.setZone(lifezone);
		newUser.setWorkarea(workarea);
		newUser.setOfficebuilding(officeBuilding);
		// updateMySpace only calls this with at least one photo, so both map values are present
		// here.
		newUser.setPhotos(String.valueOf(apiParams.get("photos")));
		newUser.setIcon(String.valueOf(apiParams.get("icon")));
		newUser.setPersonlabel(JSON.toJSONString(arrayList));
		newUser.setCreatetime(user.getCreatetime());
		return apiParams;
	}

	@Override
	public void onRequest() {
		showLoadingDialog("保存个人信息...");
	}
	
	/**
	 * 更新本地文件
	 */
	public void updateLocalUser()
	{
		// Replaces the global user and its database row with newUser, which carries only the
		// fields getRequestParams set.
		MobileApplication.self = newUser;
		UserDBManager.getManager().update(newUser);
	}
	
	/**
	 * 修改个人信息
	 */
	public void updateMySpace()
	{
		// Size 1 means only the placeholder, so saving is refused. getRequestParams must run
		// before update because it is what creates newUser; this activity is passed as the
		// responder.
		if (list.size() == 1) {
			showCustomToast("图片墙不能为空！");			
		} else {
			requester = new MeInfoUpdateRequester(this);
			getRequestParams();
			requester.update(newUser);
		}
	}
	
	/**
	 * monthOfYear is zero-based, so one is added, and month and day are padded to two digits:
	 * 1990, 2, 5 becomes "1990-03-05".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String mm, dd;
			mYear = year;
			if (monthOfYear < 9) {
				mMonth = monthOfYear + 1;
				mm = "0" + mMonth;
			} else {
				mMonth = monthOfYear + 1;
				mm = String.valueOf(mMonth);
			}
			if (dayOfMonth <= 9) {
				mDay = dayOfMonth;
				dd = "0" + mDay;
			} else {
				mDay = dayOfMonth;
				dd = String.valueOf(mDay);
			}
			mDay = dayOfMonth;
			user_birthday.setText(new StringBuilder().append(String.valueOf(mYear)).append("-").append(mm).append("-").append(dd));
		}
	};
	/**
	 * Source paths already added through multi-select, and a map from each stored image name to
	 * its source path; together they block adding the same file twice until it is deleted.
	 */
	private ArrayList<String> imagePathList;
	private Map<String, String> imagePathNames = new HashMap<String, String>();

	private String mTakePicturePath;

	int mYear;// 出生年
	int mMonth;// 出生月
	int mDay;// 出生日
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		mYear = c.get(Calendar.YEAR)-18;
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		switch (id) {
		case 0:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		case 1:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideIM(View edt)
	{
		try
		{
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
            	if (windowToken != null) 
            	{
 	               im.hideSoftInputFromWindow(windowToken, 0);
	            } 
		}
		catch (Exception e) 
		{
			
		}

	}
	
	//拍照
	@Override
	public void onLeftClick() {
		customDialog.dismiss();
		photoFile = new File(Constant.CACHE_DIR + "/"+ StringUtils.getUUID());
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCamera.putExtra("orientation", 0);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
		Uri.fromFile(photoFile));
		startActivityForResult(intentCamera,
		1);
	}

	//相册
	@Override
	public void onRightClick() {
		customDialog.dismiss();
		SelectPhotosActivity.startActivityForResult(this,10 - list.size(), 3);
	}
	
	/**
	 * Compresses bitmap into photoFile, renames the file to a fresh UUID and inserts that name
	 * before the placeholder. The photoFile object still names the old path after the rename, and
	 * callers recycle the source bitmap themselves.
	 */
	public void pack(Bitmap bitmap, File photoFile) {
		Bitmap orgBitmap = BitmapUtil.compressionAndSavePhoto(600, bitmap, photoFile);
		String orgImage = StringUtils.getUUID();
		photoFile.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
		orgBitmap.recycle();
		list.add(list.size() - 1, orgImage);
		adapter.notifyDataSetChanged();
	}
}
