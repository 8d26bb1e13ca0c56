/*
 * Describes one linked device: its id, a k-prefixed id and status, a display name, status, MAC
 * address, device password and type, all kept as strings.
 */
package com.dev.intelligentfurnituremanager.bean;

public class LinkData {
	/**
	 * The public fields and the getters and setters below use the same storage, so direct field
	 * access and accessors stay in step.
	 */
	public String devId;
	public String kId;
	public String devYp;
	public String elicName;
	public String status;
	public String kStatus;
	public String mac;
	public String devpassword;
	public String type;
	public String getkId() {
		return kId;
	}
	public void setkId(String kId) {
		this.kId = kId;
	}
	public String getDevYp() {
		return devYp;
	}
	public void setDevYp(String devYp) {
		this.devYp = devYp;
	}
	public String getElicName() {
		return elicName;
	}
	public void setElicName(String elicName) {
		this.elicName = elicName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getkStatus() {
		return kStatus;
	}
	public void setkStatus(String kStatus) {
		this.kStatus = kStatus;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getDevpassword() {
		return devpassword;
	}
	public void setDevpassword(String devpassword) {
		this.devpassword = devpassword;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
}
