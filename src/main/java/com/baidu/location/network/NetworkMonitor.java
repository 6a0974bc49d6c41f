/*
 * Keeps a periodic WiFi-gated poll running for the location service. start registers a
 * connectivity broadcast receiver. Each broadcast, and start itself, re-reads the WiFi state
 * through refreshNetworkState, and a switch to connected posts a PollTask. Each PollTask run may
 * start a background engine update and flush, asks the collector to collect, then re-posts itself
 * while WiFi stays connected and polling is enabled. The flags connected, scheduled and enabled
 * are shared by the receiver, the tasks and the public methods. scheduled keeps at most one chain
 * pending.
 */
package com.baidu.location.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.baidu.location.LocationService;
import com.baidu.location.LocationCollector;
import com.baidu.location.core.LocationConfig;
import com.baidu.location.engine.LocationEngine;

public class NetworkMonitor {
	private static NetworkMonitor instance = null;

	public static NetworkMonitor getInstance() {
		if (instance == null)
			instance = new NetworkMonitor();
		return instance;
	}

	private NetworkMonitor() {
		receiver = null;
		connected = false;
		registered = false;
		scheduled = false;
		enabled = true;
		started = false;

	}

	private ConnectivityReceiver receiver;
	private boolean connected;
	private boolean registered;
	/**
	 * True while a PollTask is waiting in handler, so callers do not post a second chain.
	 */
	private boolean scheduled;
	private boolean enabled; // 是否允许轮询,默认开启。
	private boolean started;

	private class ConnectivityReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (context == null || NetworkMonitor.this.handler == null) {
				return;
			}
			refreshNetworkState();
		}
	}

	private class PollTask implements Runnable {
		@Override
		public void run() {
			// pause takes effect here: the chain ends and scheduled is cleared, so a later resume
			// may post again.
			if (!enabled) {
				scheduled = false;
				return;
			}
			if (connected && ConnectionPolicy.getInstance().isAllowed()) {
				if (LocationEngine.getInstance().isReady()) {
					// The engine update and flush run on a new thread, off the handler's thread,
					// once per qualifying poll.
					Thread thread = new Thread() {
						@Override
						public void run() {
							super.run();
							LocationEngine.getInstance().update();
							LocationEngine.getInstance().flush();

						}
					};
					thread.start();
				}
			}

			if (connected && ConnectionPolicy.getInstance().isAllowed()) {
				LocationCollector.getInstance().collect();
			}

			// Losing WiFi ends the chain here; the next connected broadcast starts a new one.
			if (connected && enabled) {
				handler.postDelayed(this, LocationConfig.POLL_INTERVAL);
				scheduled = true;
			} else {
				scheduled = false;
			}

		}
	}

	public synchronized void start() {
		if (!LocationService.isServing)
			return;
		if (started)
			return;

		try {
			receiver = new ConnectivityReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			LocationService.getServiceContext().registerReceiver(receiver,
					filter);
			registered = true;
			// Reads the state at once, so WiFi that is already up starts polling without waiting
			// for a broadcast.
			refreshNetworkState();

		} catch (Exception e) {
		}
		enabled = true;
		started = true;
	}

	public synchronized void stop() {
		if (!started)
			return;

		try {

			LocationService.getServiceContext().unregisterReceiver(receiver);
		} catch (Exception e) {
		}

		enabled = false;
		started = false;
		receiver = null;
		connected = false;
		scheduled = false;
		// Drops any pending PollTask so no chain outlives stop.
		handler.removeCallbacksAndMessages(null);
	}

	// 仅检测WiFi连接状态
	private void refreshNetworkState() {
		NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
		try {

			ConnectivityManager cm = (ConnectivityManager) LocationService
					.getServiceContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// Any failure, including a null NetworkInfo, leaves UNKNOWN, which counts as
			// disconnected.
			state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Exception e) {

		}

		if (NetworkInfo.State.CONNECTED == state) {
			// Repeated connected broadcasts post nothing more.
			if (connected)
				return;
			connected = true;
			// A poll still pending from before a short disconnect goes on; a second would run two
			// chains at once.
			if (!scheduled)
				handler.postDelayed(new PollTask(), LocationConfig.POLL_INTERVAL);
			scheduled = true;
		} else {
			// The pending task is not cancelled; its next run sees connected false and clears
			// scheduled.
			connected = false;
		}
	}

	public void resume() {
		if (!started)
			return;
		enabled = true;
		// A pending task will see enabled true again and keep rescheduling itself.
		if (scheduled)
			return;
		if (enabled) {
			handler.postDelayed(new PollTask(), LocationConfig.POLL_INTERVAL);
			scheduled = true;
		}
	}

	public void pause() {
		enabled = false;
	}

	/**
	 * new Handler() binds to the Looper of the thread that first calls getInstance, so polls run
	 * there.
	 */
	final Handler handler = new Handler();
}
