package com.baidu.pplatform.comapi.panorama;

/**
 * Receives the action code and its state as forwarded from message arg1 and arg2.
 */
public interface PanoramaListener {

	/**
	 * 街景动作状态监听
	 * 
	 * @param action
	 *            街景动作
	 * @param state
	 *            状态值
	 */
	public void onPanoramaEvent(int action, int state);
}
