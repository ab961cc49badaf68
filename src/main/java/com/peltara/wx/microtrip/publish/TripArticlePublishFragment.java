/*
 * Collects a trip post and turns it into a parameter map for publishing. The post has up to nine
 * photos, text, a travel date and time, departure, destination, a transport type and number, and a
 * hotel. Photos live in list with one trailing null entry that the grid shows as the add button,
 * and pack inserts each new photo just before it, so list.size() - 1 is the photo count. Tapping
 * the add entry opens a camera/album choice whose results come back through onActivityResult, and
 * a long press on a photo records removeIndex and opens a delete context menu. The publish button
 * hands off to the host activity, and the two nested dialog fragments write the chosen date and
 * time straight into the visit-time views.
 */
package com.peltara.wx.microtrip.publish;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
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

public class TripArticlePublishFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CustomDialog.OnOperationListener, View.OnClickListener {
    EditText content;
    User self;
    CustomDialog customDialog;
    CustomGridView imageGridView;
    protected PhotoGridViewAdapter adapter;
    /**
     * Photos in display order followed by one null entry for the add button; a size of 10 means
     * nine photos, which is the limit checked before adding more.
     */
    private ArrayList<SNSImage> list = new ArrayList<SNSImage>();
    /**
     * Index of the photo last long-pressed, set by onItemLongClick and read by
     * onContextItemSelected to delete that photo.
     */
    int removeIndex;
    /**
     * Target file for the current camera capture or import; it is saved across recreation so a
     * camera result can still find it.
     */
    File photoFile;
    /**
     * Source paths already imported from the multi-photo picker, used to skip duplicates when the
     * picker returns.
     */
    private ArrayList<String> imagePathList;
    /**
     * Maps each picker-imported photo to its source path so deleting the photo also frees that
     * path in imagePathList; camera photos get no entry.
     */
    private HashMap<SNSImage, String> imageSourcePaths = new HashMap<SNSImage, String>();
    Context context;
    private LinearLayout layout_activeproject;
    private LinearLayout layout_visitTime;
    private LinearLayout layout_visitTime2;
    private LinearLayout layout_destination;
    private LinearLayout layout_traffictype;
    private LinearLayout layout_traffic;
    private LinearLayout layout_hotel;
    private EditText activeproject;
    private HandyTextView visitTime;
    private HandyTextView visitTime2;
    private EditText destination;
    private EditText departure;
    private EditText hotel;
    private EditText et_trafficno;
    private Spinner traffictype;

    /**
     * The same map is reused on every call to getRequestParams, which is why that method removes
     * its conditional keys first.
     */
    public HashMap<String, Object> apiParams = new HashMap<String, Object>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Spinner position as a string; positions 3, 4 and 5 require a transport number in validate.
     */
    private String trafficTypeString = "";

    int oh, ow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture file path written by onSaveInstanceState, so a camera result that
        // arrives after recreation reads the right file.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_triparticlepublish, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the photo grid starting with only the add entry, then the camera/album dialog, then
     * the form, which starts in its train layout with the activity-project row hidden.
     */
    @Override
    protected void initViews() {
        imagePathList = new ArrayList<>();
        context = getActivity();
        imageGridView = (CustomGridView) findViewById(R.id.imageGridView);
        content = (EditText) findViewById(R.id.content);

        // 添加“新增图像”按钮
        list.add(null);

        adapter = new PhotoGridViewAdapter(getActivity(), list);
        imageGridView.setAdapter(adapter);
        // Registering the grid lets a long press on a photo open the delete menu built in
        // onCreateContextMenu.
        registerForContextMenu(imageGridView);

        self = MobileApplication.self;
        customDialog = new CustomDialog(getActivity());
        customDialog.setOperationListener(this);
        customDialog.setTitle(R.string.common_choice);
        customDialog.setMessage(getString(R.string.title_choice_picture));
        customDialog.setButtonsText(getString(R.string.common_camera), getString(R.string.common_album));


        layout_activeproject = (LinearLayout) findViewById(R.id.layout_activeproject);
        activeproject = (EditText) findViewById(R.id.activeproject);
        layout_visitTime = (LinearLayout) findViewById(R.id.layout_visitTime);
        layout_visitTime2 = (LinearLayout) findViewById(R.id.layout_visitTime2);
        visitTime = (HandyTextView) findViewById(R.id.visitTime);
        visitTime2 = (HandyTextView) findViewById(R.id.visitTime2);
        layout_destination = (LinearLayout) findViewById(R.id.layout_destination);
        destination = (EditText) findViewById(R.id.destination);
        departure = (EditText) findViewById(R.id.departure);
        layout_traffictype = (LinearLayout) findViewById(R.id.layout_traffictype);
        traffictype = (Spinner) findViewById(R.id.traffictype);
        layout_traffic = (LinearLayout) findViewById(R.id.layout_traffic);
        et_trafficno = (EditText) findViewById(R.id.et_trafficno);
        layout_hotel = (LinearLayout) findViewById(R.id.layout_hotel);
        hotel = (EditText) findViewById(R.id.hotel);

        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, getActivity().getResources().getStringArray(R.array.traffic_type));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        traffictype.setAdapter(adapter);
        // Position 3 is selected and trafficTypeString is set to match directly, and the number
        // row is shown with the train hint, so the form is consistent before any selection
        // callback runs.
        traffictype.setSelection(3, true);
        trafficTypeString = "3";

        //initiate view
        layout_traffic.setVisibility(View.VISIBLE);
        et_trafficno.setHint("火车车次");


        traffictype.setPrompt("出行类型： ");
        traffictype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the raw position, so selecting position 4 gives "4", which is sent as
                // trafficType and makes validate demand a flight number; other positions hide the
                // number row but leave its text, which getRequestParams still sends if non-blank.
                trafficTypeString = position + "";
                if (position == 3) {
                    layout_traffic.setVisibility(View.VISIBLE);
                    et_trafficno.setHint("火车车次");
                } else if (position == 4) {
                    layout_traffic.setVisibility(View.VISIBLE);
                    et_trafficno.setHint("航班号");
                } else if (position == 5) {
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
        //traffictype 已选中火车
        LinearLayout layout_departure = (LinearLayout) findViewById(R.id.layout_departure);
        layout_departure.setVisibility(View.VISIBLE);
        layout_destination.setVisibility(View.VISIBLE);
        layout_traffictype.setVisibility(View.VISIBLE);
        layout_activeproject.setVisibility(View.GONE);
        layout_visitTime.setVisibility(View.VISIBLE);
        visitTime.setHint("出行日期");
        layout_visitTime2.setVisibility(View.VISIBLE);
        visitTime2.setHint("出行时间");

    }

    /**
     * Wires grid taps and long presses to this fragment, the publish button to onClick, and the
     * two time rows to the date and time picker dialogs.
     */
    @Override
    protected void initEvents() {
        imageGridView.setOnItemClickListener(this);
        imageGridView.setOnItemLongClickListener(this);

        //发表
        findViewById(R.id.btn_pub).setOnClickListener(this);
        layout_visitTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pickers are shown through the activity's fragment manager and write their
                // result back by looking up visitTime and visitTime2 in the activity.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        layout_visitTime2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });

    }

    @Override
    protected void init() {
    }

    /**
     * Fills apiParams from the current form and returns that same map instance; articleId is the
     * current time in milliseconds and fileType is fixed at "0". Optional text fields are added
     * only when non-blank after trimming, so a field cleared since the previous call is left out
     * rather than sent empty.
     */
    public Map<String, Object> getRequestParams() {
        // Keys that are only added conditionally are removed first, so values from an earlier
        // call do not remain.
        for (String key : new String[]{"thumbnailkey", "filekey", "activeproject", "trafficNo", "visitTime", "destination", "hotel", "departure"}) {
            apiParams.remove(key);
        }
        // More than one entry means at least one photo besides the add entry; the copy drops the
        // trailing null so it is not serialised.
        if (list.size() > 1) {

            ArrayList<SNSImage> temp = new ArrayList<SNSImage>();
            temp.addAll(list);
            temp.remove(temp.size() - 1);
            // The same photo list is sent under both thumbnailkey and filekey, since each SNSImage
            // carries both its image and thumbnail names.
            apiParams.put("thumbnailkey", JSON.toJSONString(temp));
            apiParams.put("filekey", JSON.toJSONString(temp));
            temp.clear();
        }

        apiParams.put("createAccount", self.account);
        apiParams.put("articleId", String.valueOf(System.currentTimeMillis()));
        apiParams.put("content", content.getText().toString().trim());
        apiParams.put("articleType", CodeConstant.MicroTripType.ARTICLE_TYPE_TRIP);// 行程
        apiParams.put("fileType", "0");

        if (!TextUtils.isEmpty(activeproject.getText().toString().trim())) {
            apiParams.put("activeproject", activeproject.getText().toString().trim());
        }
        // trafficType is always sent, while trafficNo is sent only when non-blank.
        apiParams.put("trafficType", trafficTypeString);
        if (!TextUtils.isEmpty(et_trafficno.getText().toString().trim())) {
            apiParams.put("trafficNo", et_trafficno.getText().toString().trim());
        }

        // The time text is appended after a space only when a date exists, e.g. a date followed by
        // " 9时5分"; a time with no date is dropped.
        if (!TextUtils.isEmpty(visitTime.getText().toString().trim())) {
            String time = visitTime.getText().toString().trim();
            if (!TextUtils.isEmpty(visitTime2.getText().toString().trim())) {
                time += " " + visitTime2.getText().toString().trim();
            }
            apiParams.put("visitTime", time);
        }


        if (!TextUtils.isEmpty(destination.getText().toString().trim())) {
            apiParams.put("destination", destination.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(hotel.getText().toString().trim())) {
            apiParams.put("hotel", hotel.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(departure.getText().toString().trim())) {
            apiParams.put("departure", departure.getText().toString().trim());
        }


        return apiParams;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Integer.MAX_VALUE is the item id that onContextItemSelected matches to delete a photo.
        menu.add(1, Integer.MAX_VALUE, 1, getString(R.string.common_delete));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == Integer.MAX_VALUE) {
            // Removes the photo at removeIndex, uses it as the key to drop its source path, and
            // removes that path from imagePathList so the picker can add it again; a camera photo
            // has no map entry, so the map returns null.
            imagePathList.remove(imageSourcePaths.remove(list.remove(removeIndex)));
            adapter.notifyDataSetChanged();
        }
        // Returns true for every item, so the selection is treated as handled here.
        return true;
    }

    /**
     * Request code 1 comes from onLeftClick's camera, 3 from onRightClick's multi-photo picker,
     * and 2 handles a single image URI; any result other than RESULT_OK, such as a cancelled
     * capture, changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            Bitmap b;
            if (requestCode == 1) {
                // The camera wrote to photoFile, and this path rebuilds the same file from its
                // name under the cache directory; the decoded bitmap is recycled only after pack
                // has finished with it.
                b = BitmapUtil.loadImage(Constant.CACHE_DIR + "/" + photoFile.getName());
                pack(b, photoFile);
                b.recycle();
                adapter.notifyDataSetChanged();
            } else if (requestCode == 2) {
                String fileString = "";
                try {
                    // Resolves the picked URI to a file path; any exception while resolving,
                    // decoding or packing is printed and the result is skipped instead of
                    // crashing.
                    fileString = BitmapUtil.getImagePath(getActivity().getContentResolver(),
                            data.getData());
                    b = BitmapUtil.loadImage(fileString);
                    // A new cache file is handed to pack, which renames it after compression.
                    photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
                    pack(b, photoFile);
                    b.recycle();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                ArrayList<String> pathArrays = data.getExtras().getStringArrayList("paths");
                for (String string : pathArrays) {
                    // Paths imported earlier are skipped, so picking the same image again adds it
                    // only once.
                    if (imagePathList.contains(string)) {
                        continue;
                    } else {
                        // Size 10 means nine photos plus the add entry; the loop stops with a
                        // toast and any remaining paths are dropped.
                        if (list.size() == 10) {
                            showCustomToast(R.string.tip_max_nine_picture);
                            break;
                        }
                        b = BitmapUtil.loadImage(string);
                        photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
                        pack(b, photoFile);
                        b.recycle();
                        // pack inserted the new photo just before the trailing null, so it sits at
                        // size - 2; e.g. with two photos the list grows from 3 to 4 and the new
                        // one is at index 2.
                        imageSourcePaths.put(list.get(list.size() - 2), string);
                        imagePathList.add(string);
                    }
                }
                // One refresh after the loop covers every photo added.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with one toast: date,
     * departure, destination, then a transport number for positions 3 to 5. Only the date text is
     * required, and the time may be empty. The post also needs a photo or text: list.size() == 1
     * means only the add entry, and this check uses untrimmed text, so spaces alone pass.
     */
    protected boolean validate() {
        boolean validate = true;

        if (TextUtils.isEmpty(visitTime.getText().toString().trim())) {
            validate = false;
            showCustomToast("出行时间不能为空");
            return validate;
        } else if (TextUtils.isEmpty(departure.getText().toString().trim())) {
            validate = false;
            showCustomToast("出发地不能为空");
            return validate;

        } else if (TextUtils.isEmpty(destination.getText().toString().trim())) {
            validate = false;
            showCustomToast("出行目的地不能为空");
            return validate;

        } else if (trafficTypeString.equals("3") || trafficTypeString.equals("4") || trafficTypeString.equals("5")) {
            if (TextUtils.isEmpty(et_trafficno.getText().toString().trim())) {
                validate = false;
                if (trafficTypeString.equals("3")) {
                    showCustomToast("火车车次不能为空");
                } else if (trafficTypeString.equals("4")) {
                    showCustomToast("航班号不能为空");
                } else if (trafficTypeString.equals("5")) {
                    showCustomToast("轮船号不能为空");
                }
                return validate;
            }

        }

        if (list.size() == 1 && TextUtils.isEmpty(content.getText().toString())) {
            validate = false;
            showCustomToast(R.string.tip_required_article);
        }
        return validate;
    }

    /**
     * Tapping a photo opens a gallery of every photo's URL from StringUtils.getOSSFileURI with the
     * tapped one moved to the front, e.g. tapping C among A, B, C shows C, A, B. The last index is
     * the add entry, which opens the camera/album dialog unless nine photos are already present.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        if (index != list.size() - 1) {
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < list.size() - 1; i++) {
                urls.add(StringUtils.getOSSFileURI(list.get(i).image));
            }
            urls.remove(StringUtils.getOSSFileURI(list.get(index).image));
            urls.add(0, StringUtils.getOSSFileURI(list.get(index).image));

            GalleryPhotoViewDialog photoViewDialog = new GalleryPhotoViewDialog(context);
            photoViewDialog.setImage(urls.toArray(new String[urls.size()]));
            photoViewDialog.show();
        } else {
            if (list.size() == 10) {
                showCustomToast(R.string.tip_max_nine_picture);
            } else {
                customDialog.show();
            }
        }
    }

    /**
     * Returning false for a photo lets the long press fall through to the context menu registered
     * on the grid; returning true for the add entry consumes it, so no delete menu appears.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        if (list.size() - 1 != index) {
            removeIndex = index;
            return false;
        }
        return true;
    }

    /**
     * The left button is the camera: a new UUID file in the cache directory is passed as
     * EXTRA_OUTPUT, and request code 1 tells onActivityResult to load that file.
     */
    @Override
    public void onLeftClick() {
        customDialog.dismiss();
        photoFile = new File(Constant.CACHE_DIR + "/" + StringUtils.getUUID());
        Intent intentCamera = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra("orientation", 0);
        intentCamera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intentCamera, 1);
    }

    @Override
    public void onRightClick() {
        customDialog.dismiss();
        // Asks the picker for at most the remaining slots, e.g. with three photos list.size() is 4
        // and six more may be picked; request code 3 routes the paths back to onActivityResult.
        SelectPhotosActivity.startActivityForResult(this, 10 - list.size(), 3);
    }


    /**
     * 内部类实现DialogFragment
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Holds the last chosen date, with the month stored one-based.
         */
        int _year = 1970, _month = 0, _day = 0;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months are zero-based, so one is added before display, e.g. monthOfYear 2 is
         * shown as 3月. The text is written into the visitTime view found through the host
         * activity, so that view must be in the activity's current layout.
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            _year = year;
            _month = monthOfYear + 1;
            _day = dayOfMonth;
            ((HandyTextView) getActivity().findViewById(R.id.visitTime)).setText(_year + "年" + _month + "月" + _day + "日");
        }

        @SuppressWarnings("unused")
        private String getValue() {
            return "" + _year + _month + _day;
        }
    }

    /**
     * 内部类实现DialogFragment
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Hour and minute are shown unpadded, e.g. 9:05 becomes 9时5分, and getRequestParams appends
         * this text after the date.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ((HandyTextView) getActivity().findViewById(R.id.visitTime2)).setText(hourOfDay + "时" + minute + "分");
        }
    }

    /**
     * Turns a decoded bitmap into an SNSImage and inserts it just before the trailing null.
     * BitmapUtil.compressionAndSavePhoto is given 600 and photoFile, and the file is then renamed
     * to a new UUID that becomes the image name. The stored size is that of the compressed bitmap.
     * If getThumbnail returns the same bitmap, the thumbnail reuses the image name and that bitmap
     * is recycled only once; otherwise the thumbnail gets its own UUID and is recycled separately.
     * The caller still owns b and recycles it afterwards.
     */
    public void pack(Bitmap b, File photoFile) {
        SNSImage photo = new SNSImage();
        // 压缩原图
        Bitmap b1 = BitmapUtil.compressionAndSavePhoto(600, b, photoFile);
        // 保存原图
        String orgImage = StringUtils.getUUID();
        photoFile.renameTo(new File(Constant.CACHE_DIR + "/" + orgImage));
        photo.image = orgImage;
        photo.oh = b1.getHeight();
        photo.ow = b1.getWidth();
        // 创建缩略图
        String thumbnail_uuid = StringUtils.getUUID();
        Bitmap tn = BitmapUtil.getThumbnail(b1, thumbnail_uuid);
        photo.th = tn.getHeight();
        photo.tw = tn.getWidth();
        if (tn == b1) {
            photo.thumbnail = photo.image;
        } else {
            photo.thumbnail = thumbnail_uuid;
            tn.recycle();
        }

        b1.recycle();
        list.add(list.size() - 1, photo);
    }

    /**
     * Hides the soft keyboard for the window holding edt; a detached view has no window token and
     * is skipped, and any error is swallowed.
     */
    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Publishing is delegated to the host activity, so the cast requires this fragment to be
     * hosted by TripArticleActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pub:
                // 发表行程
                ((TripArticleActivity) getActivity()).publishArticle();

                break;

            default:
                break;
        }
    }
}
