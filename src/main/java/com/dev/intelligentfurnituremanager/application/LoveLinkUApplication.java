package com.dev.intelligentfurnituremanager.application;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.dev.intelligentfurnituremanager.bean.LifeData;
import com.dev.intelligentfurnituremanager.bean.MySpaceData;
import com.dev.intelligentfurnituremanager.bean.ReceiveData;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observable;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observer;
import com.dev.intelligentfurnituremanager.service.AllJoynService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用:保存登录用户的信息和各页面共用的数据,管理打开的页面;
 * 也是P2P频道的数据模型:AllJoynService和各P2PServiceManager作为观察者,收到事件名字符串
 */
public class LoveLinkUApplication extends Application implements Observable {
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

	private final List<Observer> observers = new ArrayList<Observer>();
	private AllJoynService.HostChannelState hostChannelState = AllJoynService.HostChannelState.IDLE;
	private String hostChannelName;
	private String useChannelName;
	private final List<String> foundChannels = new ArrayList<String>();
	private final List<String> outbound = new ArrayList<String>();
	private final List<String> history = new ArrayList<String>();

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
		notifyObservers("APPLICATION_QUIT_EVENT");
	}

	/** 启动AllJoyn服务(已在运行时只是再通知它一次) */
	public void checkin() {
		startService(new Intent(this, AllJoynService.class));
	}

	public synchronized void addObserver(Observer o) {
		observers.add(o);
	}

	public synchronized void deleteObserver(Observer o) {
		observers.remove(o);
	}

	/** 把事件名告诉每个观察者 */
	public void notifyObservers(Object arg) {
		List<Observer> list;
		synchronized (this) {
			list = new ArrayList<Observer>(observers);
		}
		for (Observer o : list) {
			o.update(this, arg);
		}
	}

	public synchronized void hostSetChannelName(String name) {
		hostChannelName = name;
	}

	public synchronized String hostGetChannelName() {
		return hostChannelName;
	}

	public synchronized void hostSetChannelState(AllJoynService.HostChannelState state) {
		hostChannelState = state;
	}

	public synchronized AllJoynService.HostChannelState hostGetChannelState() {
		return hostChannelState;
	}

	/** 请求名字并绑定会话端口 */
	public void hostInitChannel() {
		notifyObservers("HOST_INIT_CHANNEL_EVENT");
	}

	/** 广播频道 */
	public void hostStartChannel() {
		notifyObservers("HOST_START_CHANNEL_EVENT");
	}

	public void hostStopChannel() {
		notifyObservers("HOST_STOP_CHANNEL_EVENT");
	}

	public synchronized void useSetChannelName(String name) {
		useChannelName = name;
	}

	public synchronized String useGetChannelName() {
		return useChannelName;
	}

	public void useJoinChannel() {
		notifyObservers("USE_JOIN_CHANNEL_EVENT");
	}

	public synchronized void addFoundChannel(String name) {
		foundChannels.add(name);
	}

	public synchronized void removeFoundChannel(String name) {
		foundChannels.remove(name);
	}

	/** 找到的频道的完整名字 */
	public synchronized List<String> getFoundChannels() {
		return new ArrayList<String>(foundChannels);
	}

	/** 本地消息排队,由AllJoynService发出 */
	public void newLocalUserMessage(String message) {
		synchronized (this) {
			outbound.add(message);
		}
		notifyObservers("OUTBOUND_CHANGED_EVENT");
	}

	/** 取出下一条待发的本地消息,没有时为null */
	public synchronized String getOutboundItem() {
		return outbound.isEmpty() ? null : outbound.remove(0);
	}

	/** 收到的消息加入历史 */
	public void newRemoteUserMessage(String message) {
		synchronized (this) {
			history.add(message);
		}
		notifyObservers("HISTORY_CHANGED_EVENT");
	}

	/** 收到的消息 */
	public synchronized List<String> getHistory() {
		return new ArrayList<String>(history);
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
