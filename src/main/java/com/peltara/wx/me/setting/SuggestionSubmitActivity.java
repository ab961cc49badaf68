/*
 * Collects a feedback suggestion: free text, a type picked from a spinner, and up to nine photos
 * taken with the camera, picked from the album, or chosen in a multi-select screen. Every photo
 * passes through pack, which writes a compressed copy into the cache directory and inserts an
 * SNSImage just before a trailing null slot that the grid shows as its add tile. photoList and
 * photoFileList are kept index-aligned so that a long-press delete can drop the same entry from
 * both. On submit, publish hands each cached file to WebFileHandler.asyncUpload, joins the file
 * names into photoId, and fires the request whose fields come from getRequestParams.
 */
package com.peltara.wx.me.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.app.URLConstant;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.image.CustomGridView;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.network.HttpAPIRequester;
import com.peltara.wx.common.network.HttpAPIResponser;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.Page;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.microtrip.adapter.PhotoGridViewAdapter;
import com.peltara.wx.webfile.WebFileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 建议反馈activity
 * 
 */
public class SuggestionSubmitActivity extends BaseFragmentActivity implements
		View.OnClickListener, HttpAPIResponser, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, CustomDialog.OnOperationListener {

	private EditText suggestion_content_view;
	private CustomGridView suggestion_photo_view;
	protected PhotoGridViewAdapter photoGridViewAdapter;
	private ArrayList<SNSImage> photoList = new ArrayList<SNSImage>();
	private ArrayList<File> photoFileList = new ArrayList<File>();
	/**
	 * Source paths already added through the multi-select screen, used to skip a picture chosen
	 * twice.
	 */
	private ArrayList<String> imagePathList;
	/**
	 * Maps each cached file made from a multi-select pick back to its source path, so deleting the
	 * photo also frees that path in imagePathList.
	 */
	private Map<File, String> pickedPaths = new HashMap<File, String>();
	private String photoId = "";
	private HttpAPIRequester apiResut;
	private File photoFile;
	/**
	 * Grid position of the photo last long-pressed, read when the context menu's delete item is
	 * chosen.
	 */
	private int removeIndex;
	private String suggestionTypeId = "";
	private CustomDialog customDialog;
	private Spinner suggestion_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion_submit);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		imagePathList = new ArrayList<String>();

		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT))
				.setText(R.string.tip_me_setting_suggest_lable);
		((ImageView) findViewById(R.id.TOP_RIGHT_BUTTON_IMAGE))
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.TOP_RIGHT_BUTTON_TEXT))
				.setVisibility(View.VISIBLE);
		((LinearLayout) findViewById(R.id.TOP_RIGHT_BUTTON))
				.setOnClickListener(this);

		suggestion_content_view = (EditText) findViewById(R.id.suggestion_content);
		suggestion_photo_view = (CustomGridView) findViewById(R.id.suggestion_photo);
		// Placeholder for the add tile, kept last so that position size-1 is always the add slot;
		// because of it, size 10 means nine real photos.
		photoList.add(null);
		photoGridViewAdapter = new PhotoGridViewAdapter(this, photoList);
		suggestion_photo_view.setAdapter(photoGridViewAdapter);
		registerForContextMenu(suggestion_photo_view);

		customDialog = new CustomDialog(this);
		customDialog.setOperationListener(this);
		customDialog.setTitle(R.string.common_choice);
		customDialog.setMessage(getString(R.string.title_choice_picture));
		customDialog.setButtonsText(getString(R.string.common_camera),
				getString(R.string.common_album));

		suggestion_type = (Spinner) findViewById(R.id.suggestion_type);
		// 建立一个ArrayAdapter，在里面放入String数组
		ArrayAdapter _Adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.suggestion_type));
		// 下拉菜单风格
		_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将内容放入Spinner
		suggestion_type.setAdapter(_Adapter);
		suggestion_type.setPrompt(getResources().getString(
				R.string.tip_me_suggest_type_choice));
		// 当Spinner选择时响应此方法
		suggestion_type
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					// 定义事件，成功选择
					public void onItemSelected(
							AdapterView<?> adapterView, View view, int position,
							long id) {
						// The type is sent as the zero-based item position in text form, e.g. the
						// first entry gives "0"; it stays "" until a selection is reported.
						suggestionTypeId = position+"";
					}

					// 没有选择任何项触发事件
					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});

	}

	@Override
	protected void initEvents() {
		suggestion_photo_view.setOnItemClickListener(this);
		suggestion_photo_view.setOnItemLongClickListener(this);
		apiResut = new HttpAPIRequester(this);
	}

	private void publish() {
		String url = URLConstant.ME_SETTING_SUGGEST_SUBMIT_SUGGESTION_URL;

		// Reset on every submit so names from an earlier attempt are not repeated; each name is
		// prefixed with a comma, so two files a and b give ",a,b".
		photoId = "";
		// 首先上传图片
		if (photoFileList.size() > 0) {
			for (File file2 : photoFileList) {
				WebFileHandler.asyncUpload(WebFileHandler.TYPE_ALIYUN,
						file2.getName(), file2, null);
				photoId = photoId + "," + file2.getName();
			}
		}

		// Neither a type nor a body object is passed; the server fields are supplied through
		// getRequestParams.
		apiResut.execute(null, null, url);
		return;
	}

	@Override
	public void onSuccess(Object responseData, List<?> data, Page page,
			String code, String url) {
		dismissLoadingDialog();
		// Only the ok code closes the screen; any other code, like onFailed, just hides the
		// loading dialog and leaves the form filled in for another try.
		if (CodeConstant.ReturnCode.ret_ok.equals(code)) {
			showCustomToast(R.string.tip_me_suggest_success);
			defaultFinish();
		}

	}

	@Override
	public void onFailed(Exception error) {
		dismissLoadingDialog();
	}

	@Override
	public Map<String, Object> getRequestParams() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("account", MobileApplication.self.account);
		map.put("type", suggestionTypeId);
		map.put("content", suggestion_content_view.getText().toString().trim());
		map.put("photo", photoId);
		return map;
	}

	@Override
	public void onRequest() {
		showLoadingDialog(R.string.doing_label);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Integer.MAX_VALUE is used as the delete item's id, and onContextItemSelected matches on
		// that same value.
		menu.add(1, Integer.MAX_VALUE, 1, getString(R.string.common_delete));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == Integer.MAX_VALUE) {
			photoList.remove(removeIndex);
			// photoFileList runs parallel to photoList (without the trailing add slot)
			if (removeIndex < photoFileList.size()) {
				// Camera and single album photos have no pickedPaths entry, so the remove gets
				// null and imagePathList keeps its entries.
				imagePathList.remove(pickedPaths.remove(photoFileList.get(removeIndex)));
				photoFileList.remove(removeIndex);
			}
			photoGridViewAdapter.notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// Rebuilds the path that onLeftClick gave the camera as EXTRA_OUTPUT, so the
				// captured picture is read back from the cache directory.
				String path = Constant.CACHE_DIR + "/" + photoFile.getName();
				Bitmap bitmap = BitmapUtil.loadImage(path);
				pack(bitmap, photoFile);
				bitmap.recycle();

			} else if (requestCode == 2) {
				// Any failure resolving or loading the chosen picture is printed and the photo is
				// simply not added.
				try {
					Uri originalUri = data.getData();
					String path = BitmapUtil.getImagePath(getContentResolver(),
							originalUri);
					Bitmap bitmap = BitmapUtil.loadImage(path);
					photoFile = new File(Constant.CACHE_DIR + "/"
							+ StringUtils.getUUID());
					pack(bitmap, photoFile);
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 3) {
				Bundle bundle = data.getExtras();
				ArrayList<String> paths = bundle.getStringArrayList("paths");
				for (String p : paths) {
					if (!imagePathList.contains(p)) {
						// The limit is checked before each new path; once nine photos are held, a
						// toast appears and the rest of the chosen paths are dropped.
						if (photoList.size() == 10) {
							showCustomToast(R.string.tip_max_nine_picture);
							return;
						}
						Bitmap bitmap = BitmapUtil.loadImage(p);
						photoFile = new File(Constant.CACHE_DIR + "/"
								+ StringUtils.getUUID());
						pack(bitmap, photoFile);
						bitmap.recycle();
						imagePathList.add(p);
						pickedPaths.put(photoFile, p);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TOP_BACK_BUTTON:
			defaultFinish();
			break;
		case R.id.TOP_RIGHT_BUTTON:
			// The empty check uses the untrimmed text, so content made only of spaces passes here
			// and is then sent as "" after trimming.
			if (TextUtils.isEmpty(suggestion_content_view.getText().toString())) {
				showCustomToast(R.string.tip_me_suggest_required);
				return;
			}
			publish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the trailing add tile reacts to a tap, and the picker dialog opens only while fewer
		// than nine photos are attached.
		if (position == photoList.size() - 1) {
			if (photoList.size() == 10) {
				showCustomToast(R.string.tip_max_nine_picture);
			} else {
				customDialog.show();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		boolean cancel = false;
		// Returning true for the add tile consumes the long press, so no delete menu appears; for
		// a photo, false lets the registered context menu open.
		if (photoList.size() - 1 == position) {
			cancel = true;
		} else {
			removeIndex = position;
		}
		return cancel;
	}

	@Override
	public void onLeftClick() {
		customDialog.dismiss();
		// A fresh UUID-named cache file receives the camera output and is read back under request
		// code 1.
		photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
		Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		intentCamera.putExtra("orientation", 0);
		intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(photoFile));
		startActivityForResult(intentCamera, 1);
	}

	@Override
	public void onRightClick() {
		customDialog.dismiss();
		// Requests only the remaining free slots, e.g. with three photos photoList has size 4, so
		// at most six more can be chosen; results come back as request code 3.
		SelectPhotosActivity.startActivityForResult(this, 10-photoList.size(), 3);
	}

	public void pack(Bitmap bitmap, File file) {
		SNSImage image = new SNSImage();
		// The compressed copy is written into file, and its dimensions are stored as the image's
		// original size.
		Bitmap bitmap2 = BitmapUtil.compressionAndSavePhoto(800,
				bitmap, file);
		String orgImage = file.getName();
		image.image = orgImage;
		image.oh = bitmap2.getHeight();
		image.ow = bitmap2.getWidth();

		String theImg = StringUtils.getUUID();
		Bitmap thumbnail = BitmapUtil.getThumbnail(bitmap2, theImg);
		image.th = thumbnail.getHeight();
		image.tw = thumbnail.getWidth();
		// When getThumbnail hands back the same bitmap, the image name doubles as the thumbnail
		// name and the bitmap is not recycled twice.
		if (thumbnail == bitmap2) {
			image.thumbnail = image.image;
		} else {
			image.thumbnail = theImg;
			thumbnail.recycle();
		}
		bitmap2.recycle();

		// Added together with the photoList insert below, so the indices of both lists
		// match for deletion.
		photoFileList.add(file);
		// Inserting at size-1 keeps the null add slot last.
		photoList.add(photoList.size() - 1, image);
		photoGridViewAdapter.notifyDataSetChanged();
	}
}
