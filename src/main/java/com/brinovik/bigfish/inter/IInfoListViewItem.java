/*
 * One row for InfoListViewAdapter: a layout type, 0 to 2, and its values keyed by name, such as
 * Theme, title, info and pic1 to pic3.
 */
package com.brinovik.bigfish.inter;

import java.util.HashMap;

public class IInfoListViewItem {
	
	public int type;
	public HashMap<String, Object> map;
	
	public IInfoListViewItem(int type, HashMap<String, Object> map) {
		this.type = type;
		this.map = map;
	}
}
