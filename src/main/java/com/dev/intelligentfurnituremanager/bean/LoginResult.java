/*
 * Fields of a logged-in user record: id, name, password, email, phone, avatar URL and favourite
 * music and book.
 */
package com.dev.intelligentfurnituremanager.bean;

public class LoginResult {

	public String id;
	public String user_name;
	public String passwd;
	public String email;
	public String telephone;
	public String top_url;
	public String love_music;
	public String love_book;
}
