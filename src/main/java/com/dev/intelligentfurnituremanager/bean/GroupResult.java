/*
 * Result of a group operation: id, name and a nullable Integer success code.
 */
package com.dev.intelligentfurnituremanager.bean;

public class GroupResult {
	public int id;
	public String name;
	public Integer issuccess;

}
