package com.dev.intelligentfurnituremanager.application;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.dev.intelligentfurnituremanager.bean.LifeData;
import com.dev.intelligentfurnituremanager.bean.MySpaceData;
import com.dev.intelligentfurnituremanager.bean.ReceiveData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用:保存登录用户的信息和各页面共用的数据,管理打开的页面
 */
public class LoveLinkUApplication extends Application {
	private static LoveLinkUApplication instance;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	private final ActivityManager activityManager = new ActivityManager();
	private String uId;
	private String userNick;
	private String telephone;
	private String groupId;
	private LifeData lifeData = new LifeData();
	private ArrayList<MySpaceData> spaceData = new ArrayList<MySpaceData>();
	private List<ReceiveData> videoList = new ArrayList<ReceiveData>();
	private List<ReceiveData> mp3List = new ArrayList<ReceiveData>();
	private List<ReceiveData> poemsList = new ArrayList<ReceiveData>();
	private ArrayList<String> dataList = new ArrayList<String>();

	public static LoveLinkUApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 打开的页面 */
	public static class ActivityManager {
		private final List<Activity> activities = new ArrayList<Activity>();

		public void pushActivity(Activity activity) {
			activities.add(activity);
		}

		/** 关闭所有打开的页面 */
		public void finishAll() {
			for (Activity activity : activities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			activities.clear();
		}
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	/** 退出程序 */
	public void exitApp() {
		activityManager.finishAll();
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	/** 小K注册返回的用户id,与uId是同一个值 */
	public void setUserId(String userId) {
		this.uId = userId;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public LifeData getLifeData() {
		return lifeData;
	}

	public void setLifeData(LifeData lifeData) {
		this.lifeData = lifeData;
	}

	public ArrayList<MySpaceData> getSpaceData() {
		return spaceData;
	}

	public void setSpaceData(ArrayList<MySpaceData> spaceData) {
		this.spaceData = spaceData;
	}

	public List<ReceiveData> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<ReceiveData> videoList) {
		this.videoList = videoList;
	}

	public List<ReceiveData> getMp3List() {
		return mp3List;
	}

	public void setMp3List(List<ReceiveData> mp3List) {
		this.mp3List = mp3List;
	}

	public List<ReceiveData> getPoemsList() {
		return poemsList;
	}

	public void setPoemsList(List<ReceiveData> poemsList) {
		this.poemsList = poemsList;
	}

	public ArrayList<String> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<String> dataList) {
		this.dataList = dataList;
	}
}
