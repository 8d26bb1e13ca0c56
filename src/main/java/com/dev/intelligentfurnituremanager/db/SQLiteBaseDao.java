/*
 * Base for data-access classes: the constructor opens the shared writable database via EAHelper.
 * Subclasses run raw SQL through the query and exec helpers, and close() releases the last cursor
 * and the database.
 */
package com.dev.intelligentfurnituremanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 类的用途：上下文件和数据库帮助类
 */
public abstract class SQLiteBaseDao 
{
	/** * 上下文件 */
	 public Context context;
	/** * 数据库帮助类 */
	 public EAHelper helper;
	/** * 数据库 */
	 public SQLiteDatabase database;
	/** * 游标 */
	 public Cursor cursor;
	
	/** * 构造函数，完成对象的初始化 */
	 public SQLiteBaseDao(Context context) 
	 {
	  this.context = context;
	  helper = new EAHelper(context);
	  // On first run this triggers EAHelper.onCreate, on whichever thread constructs the object.
	  database = helper.getWritableDatabase();
	 }
	 public Cursor queryDBData(String sql,String[] parms){
	  
	  // Overwrites the cursor field, so close() can only close the most recent query's cursor.
	  cursor=database.rawQuery(sql,parms);
	  
	  return cursor;
	  	}
	 
	 
	 
	 
	 /**
	  * Values in parms bind to the ? placeholders in sql, in order.
	  */
	 public void updateDBData(String sql,String[] parms){
		  long start=System.currentTimeMillis();
		  database.execSQL(sql, parms);
		    
		   long ee=System.currentTimeMillis();
		  
		 }
		 
public void deleteDBData(String sql,String[] parms){
	  long start=System.currentTimeMillis();
	  database.execSQL(sql, parms);
	    
	   long ee=System.currentTimeMillis();
	 
	}
	 
public void deleteTable(String sql) {
	database.execSQL(sql);
	 }

public void close(){
	 // The cursor is closed only when the database is still open.
	 if(database!=null&&database.isOpen()){
	   if(cursor!=null)
	   cursor.close();
	   database.close();
	 }
	}
}
