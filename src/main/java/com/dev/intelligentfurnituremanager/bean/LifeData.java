/*
 * Holds a model's open time and state as strings plus a list of KData entries, all exposed through
 * plain getters and setters.
 */
package com.dev.intelligentfurnituremanager.bean;

import java.util.ArrayList;

public class LifeData {
    private String modelOpenTime;
    private String modelState;
    private ArrayList<KData> kDataList;

    public String getModelOpenTime() {
        return modelOpenTime;
    }

    public void setModelOpenTime(String modelOpenTime) {
        this.modelOpenTime = modelOpenTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen here; null until set.
     */
    public ArrayList<KData> getkDataList() {
        return kDataList;
    }

    public void setkDataList(ArrayList<KData> kDataList) {
        this.kDataList = kDataList;
    }

	public String getModelState() {
		return modelState;
	}

	public void setModelState(String modelState) {
		this.modelState = modelState;
	}
}
