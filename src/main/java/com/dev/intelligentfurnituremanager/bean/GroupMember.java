/*
 * Bean for a group member holding an avatar URL, phone number and username, with getters and
 * setters over the same public fields.
 */
package com.dev.intelligentfurnituremanager.bean;

public class GroupMember {
	public String topUrl;
	public String telephone;
	public String userName;
	public String getTopUrl() {
		return topUrl;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setTopUrl(String topUrl) {
		this.topUrl = topUrl;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Prints userName before telephone, an order that differs from the field declaration order.
	 */
	@Override
	public String toString() {
		return "GroupMember [topUrl=" + topUrl + ", userName=" + userName
				+ ", telephone=" + telephone + "]";
	}

	
	
}
