package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * worker线程与用户界面main线程实现数据同步 Observable, 被观察者接口 Observer, 观察者接口
 * 
 *
 */
public interface Observer {
	/**
	 * Called with the notifying Observable and a payload whose type the sender chooses.
	 */
	void update(Observable o, Object arg);
}
