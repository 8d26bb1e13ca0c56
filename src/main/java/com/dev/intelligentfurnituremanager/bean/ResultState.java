/*
 * Holds only a nullable Integer success code, with a getter and setter.
 */
package com.dev.intelligentfurnituremanager.bean;

public class ResultState {
	public Integer issuccess;

	public Integer getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(Integer issuccess) {
		this.issuccess = issuccess;
	}

}
