package com.dev.intelligentfurnituremanager.service;

import java.util.Arrays;
import java.util.List;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.p2p.interfaces.ChatInterface;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observable;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observer;

/**
 * AllJoyn服务:由LoveLinkUApplication.checkin()启动,观察应用收到请求。
 * 主持频道时请求名字、绑定会话端口并广播;加入时查找广播的频道并加入会话;
 * 本地消息作为ChatInterface的Chat信号发出,收到的Chat信号加入应用的历史。总线调用都在后台线程里做。
 */
public class AllJoynService extends Service implements Observer {
	private static final String TAG = "AllJoynService";

	public static enum HostChannelState {
		IDLE, NAMED, BOUND, ADVERTISED, CONNECTED
	}

	/* 双方共用:频道名字前缀(后接"."和频道名)、会话端口、总线对象路径 */
	private static final String NAME_PREFIX = "org.alljoyn.bus.samples.chat";
	private static final short CONTACT_PORT = 27;
	private static final String OBJECT_PATH = "/chatService";

	private static final int CONNECT = 0;
	private static final int DISCONNECT = 1;
	/** 应用发来的请求,依次对应 HOST_INIT ... SEND */
	private static final List<String> EVENTS = Arrays.asList("HOST_INIT_CHANNEL_EVENT",
			"HOST_START_CHANNEL_EVENT", "HOST_STOP_CHANNEL_EVENT", "USE_JOIN_CHANNEL_EVENT", "OUTBOUND_CHANGED_EVENT");
	private static final int HOST_INIT = 2;
	private static final int HOST_START = 3;
	private static final int HOST_STOP = 4;
	private static final int USE_JOIN = 5;
	private static final int SEND = 6;

	private LoveLinkUApplication app;
	private BusAttachment bus;
	private HandlerThread busThread;
	private Handler busHandler;
	private String hostName;
	private volatile ChatInterface hostChat;
	private ChatInterface useChat;

	/** 发Chat信号用的总线对象 */
	static class ChatService implements ChatInterface, BusObject {
		public void Chat(String str) throws BusException {
		}
	}

	private final ChatService chatService = new ChatService();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (LoveLinkUApplication) getApplication();
		app.addObserver(this);
		busThread = new HandlerThread("AllJoyn");
		busThread.start();
		busHandler = new Handler(busThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				doBus(msg.what);
			}
		};
		busHandler.sendEmptyMessage(CONNECT);
	}

	@Override
	public void onDestroy() {
		app.deleteObserver(this);
		busHandler.sendEmptyMessage(DISCONNECT);
		busThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public void update(Observable o, Object arg) {
		if ("APPLICATION_QUIT_EVENT".equals(arg)) {
			stopSelf();
		} else if (EVENTS.contains(arg)) {
			busHandler.sendEmptyMessage(HOST_INIT + EVENTS.indexOf(arg));
		}
	}

	/** 收到会话里的Chat信号 */
	@BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
	public void Chat(String str) {
		app.newRemoteUserMessage(str);
	}

	private void doBus(int what) {
		Status status = Status.OK;
		switch (what) {
		case CONNECT:
			bus = new BusAttachment(getPackageName(), BusAttachment.RemoteMessage.Receive);
			bus.registerBusListener(new BusListener() {
				@Override
				public void foundAdvertisedName(String name, short transport, String namePrefix) {
					app.addFoundChannel(name);
				}

				@Override
				public void lostAdvertisedName(String name, short transport, String namePrefix) {
					app.removeFoundChannel(name);
				}
			});
			status = bus.registerBusObject(chatService, OBJECT_PATH);
			if (status == Status.OK) {
				status = bus.connect();
			}
			if (status == Status.OK) {
				status = bus.registerSignalHandlers(this);
			}
			if (status == Status.OK) {
				status = bus.findAdvertisedName(NAME_PREFIX);
			}
			break;
		case DISCONNECT:
			bus.disconnect();
			break;
		case HOST_INIT:
			hostName = NAME_PREFIX + "." + app.hostGetChannelName();
			status = bus.requestName(hostName, BusAttachment.ALLJOYN_REQUESTNAME_FLAG_DO_NOT_QUEUE);
			if (status == Status.OK) {
				app.hostSetChannelState(HostChannelState.NAMED);
				status = bus.bindSessionPort(new Mutable.ShortValue(CONTACT_PORT), new SessionOpts(),
						new SessionPortListener() {
							@Override
							public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
								return sessionPort == CONTACT_PORT;
							}

							@Override
							public void sessionJoined(short sessionPort, int id, String joiner) {
								hostChat = new SignalEmitter(chatService, id, SignalEmitter.GlobalBroadcast.Off)
										.getInterface(ChatInterface.class);
								app.hostSetChannelState(HostChannelState.CONNECTED);
							}
						});
			}
			if (status == Status.OK) {
				app.hostSetChannelState(HostChannelState.BOUND);
			}
			break;
		case HOST_START:
			status = bus.advertiseName(hostName, SessionOpts.TRANSPORT_ANY);
			if (status == Status.OK) {
				app.hostSetChannelState(HostChannelState.ADVERTISED);
			}
			break;
		case HOST_STOP:
			bus.cancelAdvertiseName(hostName, SessionOpts.TRANSPORT_ANY);
			bus.unbindSessionPort(CONTACT_PORT);
			bus.releaseName(hostName);
			hostChat = null;
			app.hostSetChannelState(HostChannelState.IDLE);
			break;
		case USE_JOIN:
			Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
			status = bus.joinSession(NAME_PREFIX + "." + app.useGetChannelName(), CONTACT_PORT, sessionId,
					new SessionOpts(), new SessionListener());
			if (status == Status.OK) {
				useChat = new SignalEmitter(chatService, sessionId.value, SignalEmitter.GlobalBroadcast.Off)
						.getInterface(ChatInterface.class);
				app.notifyObservers("USE_CHANNEL_STATE_CHANGED_EVENT");
			}
			break;
		case SEND:
			// 发往主持的和加入的频道;都没有时消息不发
			String message;
			while ((message = app.getOutboundItem()) != null) {
				try {
					if (hostChat != null) {
						hostChat.Chat(message);
					}
					if (useChat != null) {
						useChat.Chat(message);
					}
				} catch (BusException e) {
					error(e.toString());
				}
			}
			break;
		}
		if (status != Status.OK) {
			error(status.toString());
		}
	}

	private void error(String msg) {
		Log.e(TAG, msg);
		app.notifyObservers("ALLJOYN_ERROR_EVENT");
	}
}
