/*
 * Carries paging counters as public ints, with no checks or derived values.
 */
package com.peltara.wx.entity;

import java.io.Serializable;

public class Page implements Serializable {
	
	private static final long serialVersionUID = -9046939720704118188L;

	public int size;
	
	public int count;
	
	public int currentPage;
	
	public int countPage;
}
