/*
 * Singleton access to Area rows in the database named by getCurrentDBName, built on inherited
 * BaseDBManager calls. getManager creates the instance lazily, and destory closes it and drops the
 * reference, so the next getManager call builds a fresh one. The two query methods give callers a
 * selectable area list that starts with a synthetic placeholder entry.
 */
package com.peltara.wx.me.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.entity.Area;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaDBManager extends BaseDBManager<Area>
{
    static AreaDBManager manager;

    private AreaDBManager()
    {
        super(Area.class);
    }

    public static AreaDBManager getManager()
    {
        if (manager == null)
        {
            manager = new AreaDBManager();
        }
        return manager;
    }

    @Override
    public String getCurrentDBName()
    {
        return "imwxcommon.db";
    }

    public void insertArea(Area obj)
    {
        insert(obj);
    }

    public void clear()
    {
        truncate();
    }

    /**
     * Calls truncate before any insert, then inserts each element in list order; an empty list
     * results in only the truncate call.
     */
    public void saveAreas(List<Area> list)
    {
        truncate();
        for (Area area : list)
        {
            insert(area);
        }
    }

    /**
     * A null argument yields the placeholder from queryAreaById("255") followed by rows whose pid
     * is "156"; any other argument yields the children of area.id. Both are sorted by id
     * ascending.
     */
    public List<Area> queryAreaList(Area area)
    {
        List<Area> list;
        if (area == null)
        {
            list = new ArrayList<Area>();
            list.add(queryAreaById("255"));
            Map<String, String> filter = new HashMap<String, String>();
            filter.put("pid", "156");
            list.addAll(queryList(filter, "id asc", null));
        }
        else
        {
            Map<String, String> filter = new HashMap<String, String>();
            filter.put("pid", area.id);
            list = queryList(filter, "id asc", null);
        }

        return list;
    }

    public Area queryAreaById(String id)
    {
        Area rsArea;
        // The id "255" never reaches the database; a new Area with pid "0" and a prompt as its
        // name is built instead.
        if ("255".equals(id))
        {
            rsArea = new Area();
            rsArea.pid = "0";
            rsArea.id = "255";
            rsArea.name = "请选择地区";
        }
        else
        {
            rsArea = get(id);
        }
        return rsArea;
    }

    public static void destory()
    {
        if (manager != null)
        {
            manager.close();
            manager = null;
        }
    }
}
