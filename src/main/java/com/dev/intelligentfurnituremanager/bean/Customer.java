/*
 * Plain record of a customer's id, name, email, username, password and phone.
 */
package com.dev.intelligentfurnituremanager.bean;

public class Customer {

	public String id;
	public String name;
	public String emil;
	public String userName;
	public String passWord;
	public String phone;

}
