/*
 * Generic response wrapper pairing a nullable success code with a typed result payload.
 */
package com.dev.intelligentfurnituremanager.bean;

public class LoginResultState<T> {
	public Integer issuccess;
	public T result;
}
