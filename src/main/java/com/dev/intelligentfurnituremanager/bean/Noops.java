/*
 * String record with id, name, device id and three generic values.
 */
package com.dev.intelligentfurnituremanager.bean;

public class Noops {
	public String id;
	public String name;
	public String var1;
	public String var2;
	public String var3;
	public String deviceid;
}
