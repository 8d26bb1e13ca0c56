// Stand-in for the Easemob 2.x chat SDK (no registry serves it): its group manager.
// The stand-in keeps no chat groups, so loading them has nothing to load.
package com.easemob.chat;

public class EMGroupManager {

	private static EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** 从本地加载群组：没有群组可加载 */
	public void loadAllGroups() {
	}
}
