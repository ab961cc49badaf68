/*
 * Shows files and folders as list rows: folders get an arrow and a folder icon, files a formatted
 * size and a type icon from FileTypeIconBuilder. Each call to notifyDataSetChanged sorts the list
 * in place, folders first and then by name. Before the first such call, rows keep the order the
 * caller passed.
 */
package com.peltara.wx.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltara.wx.R;
import com.peltara.wx.common.util.FileTypeIconBuilder;
import com.peltara.wx.common.util.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * <p>Adapter for the file choose list</p>
 * 
 */
public class FileChooseViewAdapter extends BaseAdapter {

    protected Context context;

    protected List<File> list;
    

    public FileChooseViewAdapter(Context context, List<File> messageList) {
        this.context = context;
        this.list = messageList;
    
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public File getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts the caller's own list object, so the new order is seen by anyone else holding it.
        Collections.sort(list,
				new FileAscComparator());
		super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
        File file = getItem(position);
        View localView = null;
        // No view holder is used, so each bind looks the child views up again; both branches set
        // arrow and size visibility because rows are reused.
        if (convertView != null) {
            localView = convertView;
        }else {
        	 localView = LayoutInflater.from(context).inflate(R.layout.item_filechoose, null);
        }
        
        
        TextView fileName= (TextView) localView.findViewById((R.id.fileName));
        fileName.setText(file.getName());
		if (file.isDirectory()) {
            localView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
            localView.findViewById(R.id.fileSize).setVisibility(View.GONE);
            ImageView imageView = (ImageView) localView.findViewById(R.id.fileIcon);
            imageView.setImageResource(R.drawable.file_icon_folder);
 
        } else {
        	localView.findViewById(R.id.fileSize).setVisibility(View.VISIBLE);
        	TextView fileSize= (TextView) localView.findViewById((R.id.fileSize));
        	fileSize.setText(FileUtil.formatFileSize(file.length()));
        	localView.findViewById(R.id.arrow).setVisibility(View.GONE);
        	ImageView imageView = (ImageView) localView.findViewById(R.id.fileIcon);
        	imageView.setImageResource(FileTypeIconBuilder.create(context).getFileIcon(file.getName(),false));
        }

        return localView;
    }
    
    /**
     * 文件名升序列排列
     */
    public static class FileAscComparator implements Comparator<File> {

        /**
         * Two folders or two files compare by name ignoring case, a folder goes before a file, and
         * anything else, such as a path that is neither, ties; for example Docs, b.txt, apps and
         * a.txt sort to apps, Docs, a.txt, b.txt.
         */
        @Override
        public int compare(File file1, File file2) {
            if (((file1.isDirectory()) && (file2.isDirectory())) || ((file1.isFile()) && (file2.isFile()))) {
                return file1.getName().compareToIgnoreCase(file2.getName());
            }

            if ((file1.isDirectory()) && (file2.isFile())) {
                return -1;
            }

            if ((file1.isFile()) && (file2.isDirectory())) {
                return 1;
            }

            return 0;
        }

    }

}
