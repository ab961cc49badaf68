/*
 * Maps one key/value row of the wx_config table through the db annotations, with key as the id
 * column.
 */
package com.peltara.wx.entity;

import com.peltara.wx.common.db.annotation.Column;
import com.peltara.wx.common.db.annotation.Id;
import com.peltara.wx.common.db.annotation.Table;

import java.io.Serializable;

@Table(name = "wx_config")
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Id(name = "key")
    public String key;
    
    @Column(name = "value")
    public String value;
    
    /**
     * gid, domain and description have no column annotation.
     */
    public String gid;
    
    public String domain;
    
    public String description;
}
