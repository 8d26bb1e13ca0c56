/*
 * Passes an Activity's channel requests to the application object as Messages on a single Handler,
 * so hosting, joining, sending and history delivery are serialized on one thread. Creating the
 * manager checks in with the application and subscribes to its events. A hosted channel is named,
 * initialised, and started 10 ms afterwards. A join polls the found-channel list once a second
 * from its own thread. History changes reach the listener given to setOnDataChangeListener, and
 * destroy unsubscribes.
 */
package com.dev.intelligentfurnituremanager.p2p;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observable;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observer;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnDataChangeListener;
import com.dev.intelligentfurnituremanager.util.Trace;

import java.util.List;

public class P2PServiceManagerImpl implements Observer {
	Activity context;
	LoveLinkUApplication mChatApplication;
	OnDataChangeListener odc;
	/**
	 * Shared between the polling thread and the Handler thread; volatile so the loop sees a match
	 * or destroy.
	 */
	private volatile boolean findChannel;

	static private final int HANDLE_CREATE_CHANNEL_STATE = 100;
	static private final int HANDLE_JOIN_CHANNEL_STATE = 102;
	static private final int HANDLE_CHANNEL_PUT_MSG = 103;
	static private final int HANDLE_APPLICATION_QUIT_EVENT = 104;
	static private final int HANDLE_HISTORY_CHANGED_EVENT = 105;
	static private final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 106;
	static private final int HANDLE_ALLJOYN_ERROR_EVENT = 107;
	static private final int HANDLE_ALLJOYN_START_CHANNEL = 108;
	static private final int HANDLE_ALLJOYN_JOIN_CHANNEL = 109;
	static private final int HANDLE_ALLJOYN_SEND_MESSAG = 110;

	/**
	 * Bound to the creating thread's Looper, because no Looper is passed; construct this manager
	 * on a thread that has one.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
			// 0 host
			case HANDLE_CREATE_CHANNEL_STATE:

				String channelName = msg.getData().getString("cName");
				mChatApplication.hostSetChannelName(channelName);
				mChatApplication.hostInitChannel();
				// The 10 ms delay puts hostStartChannel in its own message after naming and init
				// finish.
				mHandler.sendEmptyMessageDelayed(HANDLE_ALLJOYN_START_CHANNEL, 10);

				break;

			// 2 user
			case HANDLE_JOIN_CHANNEL_STATE:

				String cName = msg.getData().getString("cName");

				List<String> channels = mChatApplication.getFoundChannels();

				for (String channel : channels) {
					// Compares only the part after the last dot. For example, "x.y.room1" yields
					// "room1" and joins when cName is "room1". Dotless names never match.
					int lastDot = channel.lastIndexOf('.');
					if (lastDot >= 0) {
						String channelStr = channel.substring(lastDot + 1);
						Trace.e("群组 -->" + channelStr);
						Trace.e("请求 -->" + cName);
						if (channelStr.equals(cName)) {
							mChatApplication.useSetChannelName(cName);
							// The join is queued for 10 ms later, but hasConnect(true) fires right
							// away. Only the first matching channel is used.
							mHandler.sendEmptyMessageDelayed(HANDLE_ALLJOYN_JOIN_CHANNEL, 10);
							findChannel = true;
							Trace.e("加入群组");
							hasConnect(findChannel);
							break;
						}
					}
				}

				break;
			case HANDLE_CHANNEL_PUT_MSG:
				String putmsg = msg.getData().getString("putmsg");
				Trace.e(putmsg);
				mChatApplication.newLocalUserMessage(putmsg);

				break;
			case HANDLE_HISTORY_CHANGED_EVENT:
				List<String> d = mChatApplication.getHistory();

				// The listener gets no call for a null or empty history.
				if (d != null && d.size() > 0) {
					getHistory(d);
				}
				break;
			case HANDLE_ALLJOYN_START_CHANNEL:
				mChatApplication.hostStartChannel();
				break;
			case HANDLE_ALLJOYN_JOIN_CHANNEL:
				mChatApplication.useJoinChannel();
				break;
			}
		}
	};

	public P2PServiceManagerImpl(Activity context) {
		this.context = context;
		initAllJoyn();
	}

	private void initAllJoyn() {
		// The cast fails unless the Application is a LoveLinkUApplication.
		mChatApplication = (LoveLinkUApplication) context.getApplication();
		mChatApplication.checkin();
		mChatApplication.addObserver(this);
	}

	/**
	 * 创建频道
	 * 
	 * @param cName
	 */
	public void creatChannel(final String cName) {
		Message msg = mHandler.obtainMessage(HANDLE_CREATE_CHANNEL_STATE);
		Bundle b = new Bundle();
		b.putString("cName", cName);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * 通过 channel name 加入频道
	 * 
	 * @param cName
	 */
	public void joinChannel(final String cName) {
		// Retries once a second until a lookup succeeds or destroy is called; interrupts are
		// swallowed. findChannel stays true, so after one join, later calls end immediately.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (findChannel == false) {
					Message msg = mHandler.obtainMessage(HANDLE_JOIN_CHANNEL_STATE);
					Bundle b = new Bundle();
					b.putString("cName", cName);
					msg.setData(b);
					mHandler.sendMessageDelayed(msg, 10);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	public void setOnDataChangeListener(OnDataChangeListener odc) {
		this.odc = odc;
	}

	/**
	 * 获取到历史数据
	 */
	public void getHistory(List<String> data) {
		odc.onDataChange(data);
	}

	/**
	 * 当通道连接时
	 * 
	 * @param b
	 */
	public void hasConnect(boolean b) {
		odc.onConnectChange(b);
	}

	/**
	 * 当我们放入数据时
	 * 
	 * @param message
	 */
	public void putNewLocalUserMessage(String message) {

		Message msg = mHandler.obtainMessage(HANDLE_CHANNEL_PUT_MSG);
		Bundle b = new Bundle();
		b.putString("putmsg", message);
		msg.setData(b);
		// Delivery is deferred 5000 ms. Equal delays keep successive messages in posting order.
		mHandler.sendMessageDelayed(msg, 5000);

	}

	public void destroy() {

		// Fetches the application again rather than relying on the stored field.
		mChatApplication = (LoveLinkUApplication) context.getApplication();

		mChatApplication.deleteObserver(this);
		// Ends the lookups of a joinChannel that found nothing.
		findChannel = true;
	}

	/**
	 * Runs under this manager's lock. arg must be a non-null String, or the cast or equals throws.
	 * A matching event string is forwarded as one Message, so the work happens on the Handler's
	 * thread.
	 */
	@Override
	public synchronized void update(Observable o, Object arg) {

		String qualifier = (String) arg;

		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);

			mHandler.sendMessage(message);
		}

		if (qualifier.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);

			mHandler.sendMessage(message);
		}

		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {
			Message message = mHandler.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}

	}

}
