/*
 * Android fragment with a form for publishing a local activity article that carries up to nine
 * photos. Photos arrive through onActivityResult from the camera (request 1), from a single picked
 * image (request 2) or from the multi-select screen (request 3). pack compresses each photo into
 * the cache directory and inserts its SNSImage into list, just before the trailing null entry that
 * the grid shows as the add button. The nested date and time picker dialogs write their text back
 * through the target fragment. validate and getRequestParams read the current form, and
 * getRequestParams puts the values into the shared apiParams map.
 */
package com.peltara.wx.microtrip.publish;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.app.Constant;
import com.peltara.wx.common.app.MobileApplication;
import com.peltara.wx.common.base.BaseFragment;
import com.peltara.wx.common.component.dialog.CustomDialog;
import com.peltara.wx.common.component.image.CustomGridView;
import com.peltara.wx.common.component.image.GalleryPhotoViewDialog;
import com.peltara.wx.common.component.view.HandyTextView;
import com.peltara.wx.common.multiphotos.imageloader.SelectPhotosActivity;
import com.peltara.wx.common.util.BitmapUtil;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.constant.CodeConstant;
import com.peltara.wx.entity.SNSImage;
import com.peltara.wx.entity.User;
import com.peltara.wx.microtrip.adapter.PhotoGridViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one rule throughout: list always ends with a null add-button slot, so a list size of 10
 * means nine photos and a full grid.
 */
public class LocalArticlePublishFragment extends BaseFragment implements AdapterView.OnItemClickListener,
 AdapterView.OnItemLongClickListener, CustomDialog.OnOperationListener, View.OnClickListener {

	// GridView
	protected PhotoGridViewAdapter adapter;
	CustomGridView imageGridView;
	/**
	 * Source paths of images added through the multi-select screen, checked so the same file is
	 * not added twice across selections.
	 */
	private ArrayList<String> imagePathList;
	/**
	 * One SNSImage per photo, followed by the null slot added in initViews; the size - 1 and size
	 * - 2 index arithmetic elsewhere depends on that last element.
	 */
	private ArrayList<SNSImage> list = new ArrayList<SNSImage>();
	/**
	 * Maps a multi-selected image to its source path so that deleting it also frees the path in
	 * imagePathList; camera and single-pick images get no entry.
	 */
	private HashMap<SNSImage, String> imageSourcePaths = new HashMap<SNSImage, String>();

	// 内容
	EditText content;
	// 长按时记录的待删除图片索引
	int removeIndex;
	int ow, oh;  
	CustomDialog customDialog;
	/**
	 * Target file for the photo being processed; it is replaced for each capture or selection.
	 */
	File photoFile;
	Context context;
	User self;
	/**
	 * Public and reused across publishes; getRequestParams strips its optional keys before
	 * refilling them.
	 */
	public HashMap<String, Object> apiParams = new HashMap<String, Object>();

    // 日期控件
    private HandyTextView visitTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private HandyTextView visitTime2;

    // 动态表单布局
    private LinearLayout layout_visitTime; // 活动日期
    private LinearLayout layout_visitTime2; // 活动时间
    private LinearLayout layout_activepoint; // 活动地点
    private LinearLayout layout_destination; // 目的地
    private LinearLayout layout_activeproject;// 活动项目
    private LinearLayout layout_traffictype; // 出行方式
    private LinearLayout layout_traffic; // 车次
    private Spinner traffictype;     // 出行类型
    private EditText activeproject;      // 活动项目
    private EditText activepoint;     //  活动地点
    private EditText destination; // destination
    private EditText et_trafficno; // 车次

    /**
     * Spinner position kept as a decimal string; the initial "3" matches the initial selection.
     */
    private String trafficTypeString = "";

  @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_localarticlepublish, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        imagePathList = new ArrayList<String>();
        context = getActivity();
        imageGridView = (CustomGridView) findViewById(R.id.imageGridView);
        content = (EditText) findViewById(R.id.content);

       // 末尾的 null 项为添加按钮，图片支持长按菜单
        list.add(null);
        // The adapter gets the same list instance, so later add and remove calls on list followed
        // by notifyDataSetChanged update the grid.
        adapter = new PhotoGridViewAdapter(getActivity(), list);
        imageGridView.setAdapter(adapter);
        // Pairs with onItemLongClick, which returns false on a photo so this context menu can
        // open.
        registerForContextMenu(imageGridView);

        self = MobileApplication.self;
        customDialog = new CustomDialog(getActivity());
        customDialog.setOperationListener(this);
        customDialog.setTitle(R.string.common_choice);
        customDialog.setMessage(getString(R.string.title_choice_picture));
        // The left button leads to onLeftClick (camera) and the right button to onRightClick
        // (album).
        customDialog.setButtonsText(getString(R.string.common_camera), getString(R.string.common_album));

        layout_activeproject = (LinearLayout) findViewById(R.id.layout_activeproject);
        activeproject = (EditText) findViewById(R.id.activeproject);
        
        
        layout_visitTime = (LinearLayout) findViewById(R.id.layout_visitTime);
        layout_visitTime2 = (LinearLayout) findViewById(R.id.layout_visitTime2);
        visitTime = (HandyTextView) findViewById(R.id.visitTime);
        visitTime2 = (HandyTextView) findViewById(R.id.visitTime2);

        layout_activepoint = (LinearLayout) findViewById(R.id.layout_activepoint);
        activepoint = (EditText) findViewById(R.id.activepoint);

        layout_destination = (LinearLayout) findViewById(R.id.layout_destination);
        destination = (EditText) findViewById(R.id.destination);

        // 出行方式
        layout_traffictype = (LinearLayout) findViewById(R.id.layout_traffictype);
        traffictype = (Spinner) findViewById(R.id.traffictype);
        // 车次
        layout_traffic = (LinearLayout) findViewById(R.id.layout_traffic);
        et_trafficno = (EditText) findViewById(R.id.et_trafficno);

        // 出行方式
        ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getActivity().getResources()
                .getStringArray(R.array.traffic_type));
        typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        traffictype.setAdapter(typeadapter);
        traffictype.setSelection(3, true);
        this.trafficTypeString = "3";
        layout_traffic.setVisibility(View.GONE);
        traffictype.setPrompt("出行类型： ");
        traffictype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 3, 4 and 5 show the number field with a train, flight or ship hint,
                // and any other position hides it; for example, position 4 stores "4" and shows
                // the flight-number hint.
                trafficTypeString = position + "";
                if(position == 3) {
                    layout_traffic.setVisibility(View.VISIBLE);
                    et_trafficno.setHint("火车车次");
                } else if(position == 4) {
                    layout_traffic.setVisibility(View.VISIBLE);
                    et_trafficno.setHint("航班号");
                } else if(position == 5) {
                    layout_traffic.setVisibility(View.VISIBLE);
                    et_trafficno.setHint("轮船号");
                } else {
                    layout_traffic.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 设置显示字段
        layout_activepoint.setVisibility(View.VISIBLE);
        // Destination and travel type stay hidden in this form, so destination is normally empty
        // and left out of the request.
        layout_destination.setVisibility(View.GONE);
        layout_traffictype.setVisibility(View.GONE);
        layout_activeproject.setVisibility(View.VISIBLE);
        layout_visitTime.setVisibility(View.VISIBLE);
        visitTime.setHint("活动日期");
        layout_visitTime2.setVisibility(View.VISIBLE);
        visitTime2.setHint("活动时间");
    }

    @Override
    protected void initEvents() {
        imageGridView.setOnItemClickListener(this);
        imageGridView.setOnItemLongClickListener(this);
        // 发布文章
        findViewById(R.id.btn_pub).setOnClickListener(this);
        layout_visitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                // The target fragment lets the picker write its result straight into this
                // fragment's visitTime fields.
                newFragment.setTargetFragment(LocalArticlePublishFragment.this, 0);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });
        layout_visitTime2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.setTargetFragment(LocalArticlePublishFragment.this, 0);
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * Builds the publish request from the form. apiParams is a field that is never cleared; the
     * optional keys this method puts are removed first, so a later call does not resend them.
     */
    public Map<String, Object> getRequestParams() {
        apiParams.remove("thumbnailkey");
        apiParams.remove("filekey");
        apiParams.remove("activeproject");
        apiParams.remove("visitTime");
        apiParams.remove("activepoint");
        apiParams.remove("destination");
        // 图片凭据
        if(list.size() > 1) {
            ArrayList<SNSImage> temp = new ArrayList<SNSImage>();
            temp.addAll(list);
            temp.remove(temp.size() - 1);
            apiParams.put("thumbnailkey", JSON.toJSONString(temp));
            apiParams.put("filekey", JSON.toJSONString(temp));
            // Only the temporary copy is cleared; list still backs the grid.
            temp.clear();
        }
        // 发布人
        apiParams.put("createAccount", self.account);
        // 文章唯一标识
        apiParams.put("articleId",String.valueOf(System.currentTimeMillis()));
        // 动态
        apiParams.put("content", content.getText().toString().trim());
        // 上传动态类型
        apiParams.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_LOCAL);
        // 文件类型 0.照片
        apiParams.put("fileType", "0");
        // 活动项目
        if(!TextUtils.isEmpty(activeproject.getText().toString().trim())) {
            apiParams.put("activeproject", activeproject.getText().toString().trim());
        }
        // 日期
        if(!TextUtils.isEmpty(visitTime.getText().toString().trim())) {
            // The date text is joined by a space to the time text when a time is set; a time with
            // no date is not sent.
            String time = visitTime.getText().toString().trim();
            if(!TextUtils.isEmpty(visitTime2.getText().toString().trim())) {
                time = time + " " + visitTime2.getText().toString().trim();
            }
            apiParams.put("visitTime", time);
        }
        // 活动地点
        if(!TextUtils.isEmpty(activepoint.getText().toString().trim())) {
            apiParams.put("activepoint", activepoint.getText().toString().trim());
        }
        // 目的地
        if(!TextUtils.isEmpty(destination.getText().toString().trim())) {
            apiParams.put("destination", destination.getText().toString().trim());
        }
        return apiParams;
    }

    @Override
    protected void init() {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Integer.MAX_VALUE is the item id that onContextItemSelected checks to recognise the
        // delete action.
        menu.add(1, Integer.MAX_VALUE, 1, getString(R.string.common_delete));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == Integer.MAX_VALUE) {
            // Removes the image at the index saved on long press, then uses that image to remove
            // its source path from the map and then from imagePathList; for a camera image the map
            // yields null and imagePathList is left unchanged.
            imagePathList.remove(imageSourcePaths.remove(list.remove(removeIndex)));
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; canceled or failed results are ignored.
        if (resultCode == -1) {
            if (requestCode == 1) {
                // The camera wrote into photoFile through EXTRA_OUTPUT, and onLeftClick placed
                // that file in the cache directory, so it is reloaded from there by name.
                Bitmap temp = BitmapUtil.loadImage(Constant.CACHE_DIR + "/"
                        + photoFile.getName());
                pack(temp, photoFile);
                temp.recycle();
            } else if (requestCode == 2) {
                try {
                    // Resolves the returned content Uri to a file path; any failure here is
                    // printed and the pick is dropped.
                    String abPath = BitmapUtil.getImagePath(getActivity().getContentResolver(), data.getData());
                    Bitmap temp = BitmapUtil.loadImage(abPath);

                    photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
                    pack(temp, photoFile);
                    temp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(requestCode == 3){
                Bundle b = data.getExtras();
                ArrayList<String> select = b.getStringArrayList("paths");
                for (String it : select) {
                    if(!imagePathList.contains(it)){
                        // Stops at nine photos (list size 10) with a toast, and the remaining
                        // selected paths are skipped.
                        if(list.size() == 10){
                            showCustomToast(R.string.tip_max_nine_picture);
                            return;
                        }
                        Bitmap temp = BitmapUtil.loadImage(it);
                        photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
                        pack(temp, photoFile);
                        temp.recycle();
                        // pack has just inserted the new image at size - 2, right before the null
                        // slot, so that is the entry to link to its source path.
                        imageSourcePaths.put(list.get(list.size() - 2), it);
                        imagePathList.add(it);
                    }
                }
            }
        }
    }

    /**
     * Checks the fields in order and shows a toast for the first one that fails. Text is required
     * only when there are no photos (list size 1, the null slot alone).
     */
    protected boolean validate() {
		if (TextUtils.isEmpty(activeproject.getText().toString().trim())) {
			showCustomToast("活动项目不能为空");
		} else if (TextUtils.isEmpty(visitTime.getText().toString().trim())) {
			showCustomToast("活动时间不能为空");
		} else if (TextUtils.isEmpty(activepoint.getText().toString().trim())) {
			showCustomToast("活动地点不能为空");
		} else if (list.size() == 1 && TextUtils.isEmpty(content.getText().toString())) {
            showCustomToast(R.string.tip_required_article);
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // 点击已选图片时预览
        if (index != list.size() - 1) {
            // 构建数据
            List<String> urls = new ArrayList<String>();
            for (int j = 0; j < list.size() - 1; j++) {// 不含加号
                urls.add(StringUtils.getOSSFileURI(list.get(j).image));
            }
            // Moves the tapped URL to the front and keeps the others in order: with [A, B, C],
            // tapping B gives [B, A, C].
            urls.remove(StringUtils.getOSSFileURI(list.get(index).image));
            urls.add(0, StringUtils.getOSSFileURI(list.get(index).image)); // 点击的图片放在首位
            GalleryPhotoViewDialog dialog = new GalleryPhotoViewDialog(context);
            dialog.setImage(urls.toArray(new String[urls.size()]));
            dialog.show();
            return;
        }
        // A tap on the add button opens the camera/album choice unless nine photos are already
        // present.
        if (list.size() == 10) {
            showCustomToast(R.string.tip_max_nine_picture);
        } else {
            customDialog.show();
        }
	}

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
        // A long press on the add button is consumed, so no menu appears; on a photo the index is
        // saved and false lets the registered context menu open.
        if (list.size() - 1 == index) {
            return true;
        } else {
            removeIndex = index;
        }
        return false;
    }

    @Override
    public void onLeftClick() {
        customDialog.dismiss();
        // A fresh cache file for each capture; the camera app writes the full image into it.
        photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
        Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        intentCamera.putExtra("orientation", 0);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentCamera, 1);
    }

	@Override
	public void onRightClick() {
        customDialog.dismiss();
        // Passes the number of free slots: three photos give a list size of 4, so 6 more may be
        // selected.
        SelectPhotosActivity.startActivityForResult(this,10 - list.size(), 3);
	}

    /**
     * Compresses temp and saves it into tar, renames the saved file to a new UUID name that
     * becomes img.image, and records the full and thumbnail dimensions before inserting the image
     * ahead of the null slot.
     */
    public void pack(Bitmap temp, File tar) {
        SNSImage img = new SNSImage();
        Bitmap result = BitmapUtil.compressionAndSavePhoto(600, temp, tar);
        String image = StringUtils.getUUID();
        tar.renameTo(new File(Constant.CACHE_DIR + "/" + image));
        img.image = image;
        img.oh = result.getHeight();
        img.ow = result.getWidth();

        String thumbnailFile = StringUtils.getUUID();
        Bitmap thumbnail = BitmapUtil.getThumbnail(result, thumbnailFile);
        img.th = thumbnail.getHeight();
        img.tw = thumbnail.getWidth();

        // When getThumbnail returns the same bitmap, the thumbnail reuses the image name and is
        // not recycled, so result is recycled only once below.
        if (thumbnail == result) {
            img.thumbnail = img.image;
        }else{
            img.thumbnail = thumbnailFile;
            thumbnail.recycle();
        }
        result.recycle();
        // Inserting at size - 1 keeps the null add slot last.
        list.add((list.size() - 1), img);
        adapter.notifyDataSetChanged();
    }

    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception e) {
        }
    }


      @Override
    public void onClick(View view) {
        // The publish button calls into the host activity, so this fragment must be hosted by
        // TripArticleActivity or the cast fails.
        switch (view.getId()){
            case R.id.btn_pub:
                ((TripArticleActivity)getActivity()).publishArticle();
                break;
        }
    }
    /**
     * Opens on today's date and writes the chosen date, as year, month and day characters, into
     * the target fragment's visitTime.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        int _year = 1970, _month = 0, _day = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            _year = year;
            // DatePicker months start at 0, so January (0) is shown as 1.
            _month = monthOfYear +1 ;
            _day = dayOfMonth;

            ((LocalArticlePublishFragment) getTargetFragment()).visitTime.setText(_year + "年" + _month + "月" + _day+ "日");
        }
        private String getValue(){
            StringBuffer s = new StringBuffer();
            s.append(_year);s.append(_month);s.append(_day);
            return s.toString();
        }
    }

    /**
     * Opens at the current hour and minute, using 24-hour mode when the device is set to it.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Writes unpadded values into the target's visitTime2: 9 hours and 5 minutes become
         * "9时5分". getTargetFragment depends on the setTargetFragment call in initEvents.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ((LocalArticlePublishFragment) getTargetFragment()).visitTime2.setText(hourOfDay + "时" + minute + "分");
        }
    }

}
