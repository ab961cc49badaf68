/*
 * Lazily created singleton that treats the User table as holding the current user. saveUser clears
 * the table before inserting, and getCurrentUser reads back the first row from queryList, or null
 * when there is none.
 */
package com.peltara.wx.me.manager;

import com.peltara.wx.common.db.BaseDBManager;
import com.peltara.wx.common.util.StringUtils;
import com.peltara.wx.entity.User;

import java.util.List;

public class UserDBManager extends BaseDBManager<User>
{
    static UserDBManager manager;

    private UserDBManager()
    {
        super(User.class);
    }

    public static UserDBManager getManager()
    {
        if (manager == null)
        {
            manager = new UserDBManager();
        }
        return manager;
    }

    public void saveUser(User u)
    {
        clear();
        // A user saved without a nick gets its account copied into nick; this changes the caller's
        // object before the insert.
        if (StringUtils.isEmpty(u.nick))
        {
            u.nick = u.account;
        }
        insert(u);
    }

    public User getCurrentUser()
    {
        List<User> list = queryList();
        if (list != null && !list.isEmpty())
        {
            return list.get(0);
        }
        return null;
    }

    public void clear()
    {
        truncate();
    }

}
