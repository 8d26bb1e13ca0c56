package com.dev.intelligentfurnituremanager.bean;

/**
 * 爱的纪念册中的一条记录 (type=17 memList 中的一项)
 */
public class MySpaceData {
	private String memId;
	private String memAnswer;
	private String telephone;
	private String memName;
	public String getMemId() {
		return memId;
	}
	public void setMemId(String memId) {
		this.memId = memId;
	}
	public String getMemAnswer() {
		return memAnswer;
	}
	public void setMemAnswer(String memAnswer) {
		this.memAnswer = memAnswer;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
}
