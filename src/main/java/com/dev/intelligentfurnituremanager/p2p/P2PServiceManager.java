/*
 * Drives the application's AllJoyn channel for an Activity: each public request posts a message to
 * mHandler, whose handleMessage makes the matching application call on the thread whose looper
 * created the handler. Hosting chains create, then init, then start through further handler
 * messages. Joining polls the found channels every 300 ms from a background thread until a name
 * matches. As an observer of the application, it turns event strings into handler messages, and
 * destroy unregisters it.
 */
package com.dev.intelligentfurnituremanager.p2p;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observable;
import com.dev.intelligentfurnituremanager.p2p.interfaces.Observer;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnDataChangeListener;
import com.dev.intelligentfurnituremanager.service.AllJoynService;

import java.util.List;

public class P2PServiceManager implements Observer{
	/**
	 * Message codes for mHandler; public requests and observer events each post one of these.
	 */
	private static final int HANDLE_CREATE_CHANNEL_STATE = 100;
	private static final int HANDLE_JOIN_CHANNEL_STATE = 102;
	private static final int HANDLE_CHANNEL_PUT_MSG = 103;
	private static final int HANDLE_APPLICATION_QUIT_EVENT = 104;
	private static final int HANDLE_HISTORY_CHANGED_EVENT = 105;
	private static final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 106;
	private static final int HANDLE_ALLJOYN_ERROR_EVENT = 107;
	private static final int HANDLE_ALLJOYN_INIT_CHANNEL = 108;
	private static final int HANDLE_ALLJOYN_START_CHANNEL = 109;
	private static final int HANDLE_ALLJOYN_JOIN_CHANNEL = 110;
	private static final int HANDLE_ALLJOYN_SEND_MSG = 111;
	private static final int HANDLE_STOP_CHANNEL_STATE = 112;

	public static int state=0;
	LoveLinkUApplication mChatApplication;
	
	/**
	 * Must belong to an Activity whose Application is a LoveLinkUApplication, or the casts in
	 * initAllJoyn and destroy throw ClassCastException.
	 */
	Activity context;
	Handler mainHandler;
	
	public P2PServiceManager(Activity context,Handler mainHandler){
		this.context=context;
		this.mainHandler=mainHandler;		
        initAllJoyn();
	}
	
	/**
	 * Registering as an observer is what lets update receive the application's event strings.
	 */
	private void initAllJoyn(){
		mChatApplication = (LoveLinkUApplication)context.getApplication();
        mChatApplication.checkin();
        mChatApplication.addObserver(this);
	}
	
    /**
     * Returns "Not set" whenever no host channel name exists, whatever the state; otherwise it
     * returns the label of the current host state, or "Unknown" for any state not listed.
     */
    private String updateChannelState() {
        String needJoinText = "";
        AllJoynService.HostChannelState hostChanState = mChatApplication.hostGetChannelState();
        String hostChanName = mChatApplication.hostGetChannelName();
        if (hostChanName == null) {
        	needJoinText = "Not set";
        } else {
            if (hostChanState == AllJoynService.HostChannelState.IDLE) {
            	needJoinText = "Idle";
            } else if (hostChanState == AllJoynService.HostChannelState.NAMED) {
            	needJoinText = "Named";
            } else if (hostChanState == AllJoynService.HostChannelState.BOUND) {
            	needJoinText = "Bound";
            } else if (hostChanState == AllJoynService.HostChannelState.ADVERTISED) {
            	needJoinText = "Advertised";
            } else if (hostChanState == AllJoynService.HostChannelState.CONNECTED) {
            	needJoinText = "Connected";
            } else {
            	needJoinText = "Unknown";
            }
        }
        return needJoinText;
    }
    
    /**
     * Set by the handler once a matching channel is joined and read by the polling thread; it is
     * never reset, so a later joinChannel call exits its loop at once.
     */
    private boolean findChannel;
    
    /**
     * host end
     */
    public void creatChannel(String cName){
    	// The name travels in the message Bundle under "cName"; the handler then sets it on the
    	// application and starts initialisation.
    	Message msg = mHandler.obtainMessage(HANDLE_CREATE_CHANNEL_STATE);
	    Bundle b = new Bundle();
	    b.putString("cName", cName);
	    msg.setData(b);
	    Log.e("cName", cName);
	    mHandler.sendMessage(msg);
    }
    
    /**
     * use in join
     */
    public void joinChannel(final String cName){
		// Each pass posts one join check and sleeps 300 ms; the loop ends only when a handler run
		// sets findChannel, so several checks may be queued before that happens.
		new Thread( new Runnable() { 
			public void run() { 
				while(!findChannel){
					Message msg = mHandler.obtainMessage(HANDLE_JOIN_CHANNEL_STATE);
			    	Bundle b = new Bundle();
			    	b.putString("cName", cName);
			    	msg.setData(b);
			    	mHandler.sendMessage(msg);
			        try {  
			            Thread.sleep(300);  
			        } catch (InterruptedException e) {  
			            e.printStackTrace();  
			        } 
				}
			} 
		}).start();
    }
    
    /**
     * 接收到数据回调函数
     */
    private OnDataChangeListener odc;
    
    public void setOnDataChangeListener(OnDataChangeListener odc){
    	this.odc=odc;
    }
    
    /**
     * Passes the list straight to the listener and does nothing if no listener has been set.
     */
    public void getHistory(List<String> history){
		if(odc!=null){
			odc.onDataChange(history);
		}
    }

    /**
     * 写数据
     */
    public void putNewLocalUserMessage(String msg){
    	// The text goes through the handler so that newLocalUserMessage runs on the handler's
    	// thread, not on the caller's.
    	Message message = mHandler.obtainMessage(HANDLE_CHANNEL_PUT_MSG);
	    Bundle b = new Bundle();
	    b.putString("putmsg", msg);
	    message.setData(b);
        mHandler.sendMessage(message);
    }
    
    public void initChannel(){
    	mHandler.sendEmptyMessageDelayed(HANDLE_ALLJOYN_INIT_CHANNEL, 0);
    }
    
    public void startChannel(){
        //开启
        mHandler.sendEmptyMessageDelayed(HANDLE_ALLJOYN_START_CHANNEL, 10);
    }
    
    public void stopChannel(){
        //关闭
    	mHandler.sendEmptyMessage(HANDLE_STOP_CHANNEL_STATE);
    }
    
	public void destroy(){
		// Removing the observer keeps the application from holding on to this manager and its
		// Activity after the screen is gone.
		mChatApplication = (LoveLinkUApplication)context.getApplication();
        mChatApplication.deleteObserver(this);
	}
	
	@Override
	public synchronized void update(Observable observable, Object data) {
		// data must be a String, or the cast throws; strings that match none of the four events
		// are ignored.
		String arg = (String)data;
        if (arg.equals("HISTORY_CHANGED_EVENT")) {
        	Message message = mHandler.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);
            mHandler.sendMessage(message);
        }

        if (arg.equals("APPLICATION_QUIT_EVENT")) {
        	Message message = mHandler.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
            mHandler.sendMessage(message);
        }
        if (arg.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {
        	Message message = mHandler.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);
            mHandler.sendMessage(message);
        }
        if (arg.equals("ALLJOYN_ERROR_EVENT")) {
        	Message message = mHandler.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
            mHandler.sendMessage(message);
        }

	}

    private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_CREATE_CHANNEL_STATE:{
                String cName = msg.getData().getString("cName");
                Log.e("Create", cName);
                mChatApplication.hostSetChannelName(cName);
                initChannel();
                break;
            }
            case HANDLE_JOIN_CHANNEL_STATE:{
            	String cName = msg.getData().getString("cName");
            	List<String> foundChannels = mChatApplication.getFoundChannels();
            	for (String string : foundChannels) {
        			Log.e("channel", string);
        			// Only the segment after the last dot is compared, e.g. "a.b.kitchen" matches
        			// "kitchen"; names without a dot are skipped.
        			int index = string.lastIndexOf('.');
        			if (index >= 0) {
        				String channel= string.substring(index + 1);
                        if(channel.equals(cName)){
                        	mChatApplication.useSetChannelName(cName);
        					mChatApplication.useJoinChannel();
        					findChannel=true;
        					// This break leaves only the for loop; the case still ends with the
        					// break below it.
        					break;
                        }
        			} 
				}
                break;
            }
            case HANDLE_CHANNEL_PUT_MSG:{
            	String putmsg = msg.getData().getString("putmsg");
            	mChatApplication.newLocalUserMessage(putmsg);
            	break;
            }
            case HANDLE_APPLICATION_QUIT_EVENT:{
            	break;
            }
            case HANDLE_HISTORY_CHANGED_EVENT:{
	            List<String> history =  mChatApplication.getHistory();
	            if (history != null){
	            	history.size();
				}
            	break;
            }
            case HANDLE_CHANNEL_STATE_CHANGED_EVENT:
            	break;
            case HANDLE_ALLJOYN_ERROR_EVENT:
            	break;
            // The host setup order is name set, then hostInitChannel, then the start message
            // posted by startChannel.
            case HANDLE_ALLJOYN_INIT_CHANNEL:
            	//初始化
                mChatApplication.hostInitChannel();
                Log.e("cName", "初始化channel");
                startChannel();
                break;
            case HANDLE_ALLJOYN_START_CHANNEL:
            	//开启
                mChatApplication.hostStartChannel();
                Log.e("cName", "启动channel");
                break;
            case HANDLE_ALLJOYN_JOIN_CHANNEL:
            	
            	break;
            case HANDLE_ALLJOYN_SEND_MSG:
                mChatApplication.newLocalUserMessage("IntelligentFurnitureJoin");
            	break;
            case HANDLE_STOP_CHANNEL_STATE:
                //关闭通道
                mChatApplication.hostStopChannel();
            	break;
            default:
                break;
            }
		}
    	
    };
    
}
