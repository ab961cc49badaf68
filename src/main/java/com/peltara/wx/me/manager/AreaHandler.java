/*
 * Reads the bundled classpath resource init/init.txt as UTF-8 and turns each line into an Area,
 * taking its comma-separated fields as id, pid and name in that order.
 */
package com.peltara.wx.me.manager;

import android.content.Context;

import com.peltara.wx.entity.Area;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AreaHandler {
	private Context mContext = null;
	public AreaHandler(Context context){
		mContext = context;
	}
	/****
	 * get All Areas
	 * **/
	public List<Area> getAllAreas(){
		try{
			List<Area> rsAreaList=new ArrayList<Area>();
			InputStream in = mContext.getClassLoader().getResourceAsStream("init/init.txt");
			StringBuilder stringBuilder = new StringBuilder();  
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			while((line = buffer.readLine())!=null){
				// Fields past the third are ignored. A line with fewer than three fields, or a
				// missing resource, throws inside the try, and the method then returns null rather
				// than a partial list.
				String[]info=line.split("\\,");
				Area area=new Area();
				area.id=info[0];
				area.pid=info[1];
				area.name=info[2];
				rsAreaList.add(area);
			}
			buffer.close();
			return rsAreaList;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
