package com.baidu.location.FixForDelphi;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;

public class BDNotifyLister extends BDNotifyListener {
	
	private onBDNotifyListenerNotify onln;
	
	public void registerListener(onBDNotifyListenerNotify listener)
	{
		// Only the first non-null listener is kept; later registrations are ignored until none is
		// set.
		if(onln == null)
			onln = listener;
	}
	
	public void onNotify(BDLocation location, float distance)
	{
		// Notifications arriving before registration are dropped.
		if(onln != null){
			onln.onNotify(location, distance);
		}
	}
}
