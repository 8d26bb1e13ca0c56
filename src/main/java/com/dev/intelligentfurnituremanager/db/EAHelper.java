/*
 * Opens one SQLite database file through SQLiteOpenHelper and, when that file is first created,
 * builds every table the app uses: customer, device, group, IR, model, word, reply and invite
 * lists. Callers pick either the fixed default version or one they pass in. onCreate runs only
 * when the file does not exist yet, so a table added here reaches existing installs only through
 * onUpgrade.
 */
package com.dev.intelligentfurnituremanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 类的用途：负责创建数据库、创建表
 */
public class EAHelper extends SQLiteOpenHelper {
	/**
	 * Both constructors use this file name, so they open the same database.
	 */
	private static final String DB_NAME = "love8888.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, not onCreate.
	 */
	private static final int DB_VERSION = 1;// 数据库版本
	
	public EAHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		Log.i("1111111111111111111111", "db");
	}

	/**
	 * A version lower than the stored one sends SQLiteOpenHelper to onDowngrade, whose default
	 * throws.
	 */
	public EAHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.i("sdkxxx", "the table had created");

		
		// IF NOT EXISTS makes each statement harmless if the table is already there. None of the
		// tables declares a key, so duplicate rows are accepted.
		String CREATRTABLE = "CREATE TABLE IF NOT EXISTS customer (inteSum int,uId  TEXT,topUrl  TEXT, loveDy  TEXT, ow  TEXT, loveMusic  TEXT , email  TEXT, loveBook Text,telephone Text,deviceId Text )";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS DEV (word TEXT,type INT)";
		db.execSQL(CREATRTABLE);

		CREATRTABLE = "CREATE TABLE IF NOT EXISTS devlist  (devId TEXT,mac TEXT,elicName TEXT,type TEXT,devpassword TEXT,status TEXT,kStatus TEXT,devYp TEXT,kId TEXT)";
		db.execSQL(CREATRTABLE);
		Log.i("22222222222", "DEVLIST");
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS grounp (userName TEXT,telephone TEXT,topUrl TEXT,inteSum int)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS equiplist (deviceName TEXT,deviceId TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS thlist (status TEXT,devicegroupId TEXT,word TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS irlist (irtype TEXT,irrow TEXT,irkey TEXT,status TEXT,devicegroupId TEXT,telephone TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS modellist (id TEXT,elicName TEXT,devOpen TEXT,status TEXT,KId TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS  wordList(status int,word TEXT,kId TEXT,en TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS modeldata(id TEXT,status TEXT,kId TEXT,elicName TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS replylist(diffId TEXT,differing TEXT,answer TEXT)";
		db.execSQL(CREATRTABLE);
		CREATRTABLE = "CREATE TABLE IF NOT EXISTS invitelist(sender TEXT,groupId TEXT,telephone TEXT)";
		db.execSQL(CREATRTABLE);
	}

	/**
	 * The body is empty, so a version change leaves the schema and data exactly as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
