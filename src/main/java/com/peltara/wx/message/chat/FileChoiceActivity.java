/*
 * Lets the user browse external storage and pick one file, then returns it to the caller. fileList
 * is the same list object the adapter displays, so changeFolder refills it in place and then
 * notifies the adapter. The current directory is kept as the text of currentDirPath, which the
 * parent button reads back. Tapping a directory opens it, and tapping a file selects it and
 * enables sending. Sending returns the absolute path and a JSON string with size and name through
 * setResult(RESULT_OK).
 */
package com.peltara.wx.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltara.wx.R;
import com.peltara.wx.common.base.BaseFragmentActivity;
import com.peltara.wx.common.util.FileTypeIconBuilder;
import com.peltara.wx.common.util.FileUtil;
import com.peltara.wx.message.adapter.FileChooseViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FileChoiceActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	public FileChooseViewAdapter adapter;
	
	public ListView fileListView;
	
	/**
	 * The adapter holds this exact list, so it must be cleared and refilled rather than replaced.
	 */
	public List<File> fileList = new ArrayList<File>();
	public ArrayList<String> filePaths = new ArrayList<String>();
	
	/**
	 * Scroll position that changeFolder restores with setSelection after each new listing.
	 */
	int currentDirIndex;
	
	TextView currentDirPath;
	
	/**
	 * Null until a file row is tapped, which is also the only place that enables the send button.
	 */
	File currentFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filechoice);
		
		findViewById(R.id.TOP_BACK_BUTTON).setOnClickListener(this);
		findViewById(R.id.TOP_BACK_BUTTON).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.label_file_choice);

		fileListView = (ListView)findViewById(R.id.fileListView);
		fileListView.setOnItemClickListener(this);
		findViewById(R.id.parentDirButton).setOnClickListener(this);
		findViewById(R.id.sendFileButton).setOnClickListener(this);
		currentDirPath = (TextView)findViewById(R.id.currentDirPath);
		currentDirPath.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
		updateToFileList(Environment.getExternalStorageDirectory().listFiles());
		// The first listing is sorted with FileAscComparator before the adapter is built.
		Collections.sort(fileList, new FileChooseViewAdapter.FileAscComparator());
		
		adapter = new FileChooseViewAdapter(this, fileList);
		fileListView.setAdapter(adapter);
	}

	@Override
	protected void initViews() {}

	@Override
	protected void initEvents() {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.TOP_BACK_BUTTON:
				defaultFinish();
				break;
			case R.id.parentDirButton:
				// The parent comes from the shown path text, for example "/storage/emulated/0"
				// gives "/storage/emulated"; at the root getParent returns null and the click is
				// ignored.
				String parentPath = new File(currentDirPath.getText().toString()).getParent();
				if(parentPath != null){
					changeFolder(parentPath);
				}
				break;
			case R.id.sendFileButton:
				Intent intent = new Intent();
				HashMap<String, String> info = new HashMap<String, String>();
				// Builds, for example, {"size":"2048","name":"a.pdf"}, with the size stored as a
				// decimal string of bytes.
				info.put("size", String.valueOf(currentFile.length()));
				info.put("name", currentFile.getName());
				intent.putExtra("file", currentFile.getAbsolutePath());
				intent.putExtra("info", JSON.toJSONString(info));
				this.setResult(RESULT_OK, intent);
				defaultFinish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File item = adapter.getItem(position);
		if(item.isDirectory()){
			changeFolder(item.getAbsolutePath());
			currentDirIndex = fileListView.getFirstVisiblePosition();
		}else{
			currentFile = item;
			findViewById(R.id.selectedPanel).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.currentFileSize)).setText(FileUtil.formatFileSize(currentFile.length()));
			((TextView)findViewById(R.id.currentFileName)).setText(currentFile.getName());
			((ImageView)findViewById(R.id.currentFileIcon)).setImageResource(FileTypeIconBuilder.create(this).getFileIcon(currentFile.getName(),false));
			findViewById(R.id.sendFileButton).setEnabled(true);
		}
	}
	
	public void changeFolder(String path){
		// listFiles returns null for a path that is not a readable directory; in that case the
		// list, path label and scroll position all stay unchanged.
		File[] files = new File(path).listFiles();
		if(files == null){
			return;
		}
		updateToFileList(files);
		adapter.notifyDataSetChanged();
		fileListView.setSelection(currentDirIndex);
		currentDirPath.setText(path);
	}
	
	// Unreadable directories (null listing) leave the current list unchanged
	public void updateToFileList(File[] files){
		if(files != null){
			fileList.clear();
			for(File file : files){
				fileList.add(file);
			}
		}
	}
	
}
