/*
 * Turns a device-name list into rows for a list adapter, one map per name under the key "devName".
 * The list is the same object the caller passed in, so it is shared with the caller.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevManager {

	private Context context;
	
	private ArrayList<String> otherDev;
	
	public DevManager(Context context,ArrayList<String> otherDev) {

		this.context=context;
		this.otherDev=otherDev;
	}


	public List<Map<String, String>> getRenwuList(String tag,String typeName) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// Each name gets a new map. Reusing one map would make every row show the last name.
		for (String str : otherDev) {
			map = new HashMap<String, String>();
			map.put("devName", str);
			list.add(map);
		}
		// Empties the caller's list after copying, so a second call returns an empty result until
		// the caller refills it.
		otherDev.clear();
		return list;
	}

}
