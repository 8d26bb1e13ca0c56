package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 空调列表适配器: 每个名称一行,同设备名列表
 */
public class AirAdapter extends DefindModelAdapter {

	public AirAdapter(Context context, ArrayList<String> dataList) {
		super(context, dataList);
	}
}
