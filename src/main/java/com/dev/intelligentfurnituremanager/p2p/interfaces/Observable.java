package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * worker线程与用户界面main线程实现数据同步 Observable, 被观察者接口 Observer, 观察者接口
 * 
 *
 */
public interface Observable {
	/**
	 * Observers registered here get update calls with this Observable and an argument.
	 */
	void addObserver(Observer o);

	void deleteObserver(Observer o);
}
