/*
 * Forwards each location-and-distance notification to one registered listener; notifications are
 * dropped until a listener is registered.
 */
package com.baidu.location.FixForDelphi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;

public class BDNotifyLister extends BDNotifyListener {
	
	private onBDNotifyListenerNotify notifyListener;
	
	public void registerListener(onBDNotifyListenerNotify listener)
	{
		// Only the first non-null listener is kept; later calls are ignored, and passing null
		// leaves the slot open.
		if(notifyListener == null)
			notifyListener = listener;
	}
	
	public void onNotify(BDLocation location, float distance)
	{
		if(notifyListener != null){
			notifyListener.onNotify(location, distance);
		}
	}
}
