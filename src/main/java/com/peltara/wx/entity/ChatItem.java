package com.peltara.wx.entity;

import java.io.Serializable;

public class ChatItem implements Serializable {
   
	private static final long serialVersionUID = -3227745197768344540L;
	public Message message;  
    public MessageItemSource source;
    
    @Override
    public boolean equals(Object o) {
    	if(o instanceof ChatItem && o!=null){
    		ChatItem ci = (ChatItem)o;
    		// Items with sources on both sides match by account; otherwise they match by the
    		// message's gid.
    		if(source!=null&&ci.source!=null){
    			return source.getAccount().equals(ci.source.getAccount());
    		}else{
    			return message.getGid().equals(ci.message.getGid());
    		}
    	}
    	return false;
    }

    @Override
    public int hashCode() {
    	// equals() matches by account or by gid depending on which sources are present,
    	// so items can be equal with neither field in common; only a shared hash stays consistent.
    	return 0;
    }
}
