/*
 * Fixed strings shared across the chat screens, used as list-item keys and as message extension
 * attribute names.
 */
package com.dev.intelligentfurnituremanager.huanxin;

public class Constant {
    //new friends
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    //group
    public static final String GROUP_USERNAME = "item_groups";
    //chat room
    public static final String CHAT_ROOM = "item_chatroom";
    //account be removed
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    /**
     * Item key for the robot entry, following the item_ pattern of the keys above.
     */
    public static final String CHAT_ROBOT = "item_robots";
    
    //robot message type
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE= "msgtype";
    
    //扩展属性，是否为视频通话记录
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    //扩展属性，是否为语音通话记录
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    
	

}
