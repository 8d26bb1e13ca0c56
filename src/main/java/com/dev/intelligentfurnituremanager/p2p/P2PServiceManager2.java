/*
 * Connects an Activity to the application object's chat-channel calls by posting each request as a
 * Message to one Handler, so channel creation, joining, sending and history reads run in order on
 * that Handler's thread. The constructor registers this manager as an observer of the application,
 * and update turns the application's event strings into message codes. Hosting runs name, init,
 * and then start 10 ms later. Joining polls the found channels from a background thread until one
 * matches, and destroy unregisters the observer.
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

public class P2PServiceManager2 implements Observer {
	Activity context;
	LoveLinkUApplication mChatApplication;
	OnDataChangeListener odc;
	/**
	 * Written by the Handler thread on a match, or by destroy, and read by the polling thread in
	 * joinChannel, hence volatile.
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
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * manager, so that thread needs a Looper and every case below runs on it.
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
				// Start is posted as a separate message 10 ms later, so hostStartChannel runs only
				// after hostInitChannel has returned.
				mHandler.sendEmptyMessageDelayed(HANDLE_ALLJOYN_START_CHANNEL,
						10);
				
				break;

			// 2 user
			case HANDLE_JOIN_CHANNEL_STATE:

				String cName = msg.getData().getString("cName");

				List<String> channels = mChatApplication.getFoundChannels();

				for (String channel : channels) {
					// Matches the text after the last dot. For example, the found name
					// "a.b.kitchen" gives "kitchen", which equals cName "kitchen". Names without a
					// dot are skipped.
					int lastDot = channel.lastIndexOf('.');
					if (lastDot >= 0) {
						String channelStr = channel.substring(lastDot + 1);
						Trace.e("群组 -->" + channelStr);
						Trace.e("请求 -->" + cName);
						if (channelStr.equals(cName)) {
							// On the first match the listener is told true at once, before the
							// posted useJoinChannel has run. The break stops the scan.
							mChatApplication.useSetChannelName(cName);
							mHandler.sendEmptyMessageDelayed(
									HANDLE_ALLJOYN_JOIN_CHANNEL, 10);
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

				// Null or empty history is not forwarded, so the listener only ever sees non-empty
				// lists.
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

	public P2PServiceManager2(Activity context) {
		this.context = context;
		initAllJoyn();
	}

	private void initAllJoyn() {
		// Requires the Activity's Application to be LoveLinkUApplication, or the cast throws.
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
		// Posts one lookup per second until one finds the channel or destroy is called; an
		// interrupt does not end the loop. findChannel is never cleared, so after one join, later
		// threads exit at once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (findChannel == false) {
					Message msg = mHandler
							.obtainMessage(HANDLE_JOIN_CHANNEL_STATE);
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
		// Every send has the same 5000 ms delay, so texts reach newLocalUserMessage five seconds
		// later and in the order they were posted.
		mHandler.sendMessageDelayed(msg, 5000);

	}

	public void destroy() {

		mChatApplication = (LoveLinkUApplication) context.getApplication();

		mChatApplication.deleteObserver(this);
		// Ends the lookups of a joinChannel that found nothing.
		findChannel = true;
	}

	/**
	 * Casts arg to String, so a non-String arg throws ClassCastException and null throws
	 * NullPointerException. Each recognised event string posts one Message, which moves its
	 * handling onto the Handler's thread.
	 */
	@Override
	public synchronized void update(Observable o, Object arg) {

		String qualifier = (String) arg;

		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);

			mHandler.sendMessage(message);
		}

		if (qualifier.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);

			mHandler.sendMessage(message);
		}

		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {
			Message message = mHandler
					.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}

	}

}
