/*
 * A single-method callback interface that passes one boolean flag to its implementer.
 */
package com.dev.intelligentfurnituremanager.p2p.interfaces;

/**
 * 当点击某个listitem弹出气泡之后，用来关闭气泡以使surfaceview处于屏幕前列
 */
public interface OnActionUpListener {
	public void actionUp(boolean isUp);
}
