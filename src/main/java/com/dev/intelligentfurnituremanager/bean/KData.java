package com.dev.intelligentfurnituremanager.bean;

/**
 * 情景模式中的一个设备 (type=10 devArray 中的一项)
 * elicName 存的是设备的 devId
 */
public class KData {
	private String id;
	private String status;
	private String kId;
	private String elicName;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getkId() {
		return kId;
	}
	public void setkId(String kId) {
		this.kId = kId;
	}
	public String getElicName() {
		return elicName;
	}
	public void setElicName(String elicName) {
		this.elicName = elicName;
	}
	@Override
	public String toString() {
		return "KData [id=" + id + ", status=" + status + ", kId=" + kId
				+ ", elicName=" + elicName + "]";
	}
}
