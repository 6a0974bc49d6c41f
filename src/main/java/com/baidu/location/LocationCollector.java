/*
 * Gathers the serving cell, Wi-Fi scan results and GPS fix of the device and turns them into an
 * encoded query string made of cell, GPS and Wi-Fi parts followed by address, coordinate, OS,
 * product and device fields. Android callbacks for cell changes, GPS status, GPS location and
 * Wi-Fi scans write into shared fields such as lac, cid, currentLocation, fixedSatellites and
 * wifiResults. The last* fields hold what was last reported, and shouldRefresh and
 * buildUploadString compare against them to decide whether anything changed. In background mode
 * start posts a repeating Wi-Fi scan and a periodic fix task on a Handler; in immediate mode one
 * answer goes out per requestImmediate, and collect pushes new data to the location engine. start
 * must come before pause, resume and the builders, and stop undoes registrations and listeners so
 * that a later start begins fresh.
 */
package com.baidu.location;

import android.content.Context;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.baidu.location.engine.LocationEngine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 实现地理位置的采集的类
 */
public class LocationCollector {

    /**
     * Tolerance in degrees: two fixes whose latitude and longitude each differ by at most this
     * count as the same place, and a fix this close to 0,0 is treated as having no position.
     */
    private static final double COORD_EPSILON = 0.0001; // about 11.1m
    /**
     * A GPS fix counts only while at least this many satellites are used in it; hasFix,
     * buildUploadString and the staleness check in shouldRefresh all test against it.
     */
    private static final int MIN_SATELLITES = 3; // >= MIN_SATELLITES satellites
    private Context context; // application context
    private String prodName = "default"; // product name
    /**
     * Holds ResultListener entries that get each periodic result; addListener keeps out duplicates
     * and stop empties it.
     */
    private ArrayList locationListeners = new ArrayList(); // list of locational listeners
    /**
     * Holds ReceiveListener entries for immediate answers; created on first addReceiveListener and
     * set back to null by clearReceiveListeners, so null means none registered.
     */
    private ArrayList receiveListeners = null; // list of receivers
    private String header; // header line of the raw wifi dump
    /**
     * Rewritten by every buildQuery call, and left as an empty string when that build fails.
     */
    private String locationParams; // latest parameter string
    /**
     * Set only when a result was actually delivered; start, pause and stop reset it to null.
     */
    private String lastLocationString; // last location parameter string
    /**
     * Both flags are checked by every posted task, which does nothing and stops rescheduling while
     * either is set; start clears both, pause sets paused only while running, and stop sets
     * stopped.
     */
    private boolean stopped = true; // if location-collector is stopped
    private boolean paused; // if location-collector is paused
    /**
     * Set to -1 by start and 0 by resume, so no fix counts until the first satellite status event
     * arrives.
     */
    private int fixedSatellites; // number of locked satellites
    private LocationManager locationManager = null; // location and GPS manager
    private LocationUpdateListener locationUpdateListener = null;
    private GpsStatusListener gpsStatusListener = null;
    /**
     * Newest GPS fix; cleared when the provider is disabled or out of service, when GPS stops, and
     * when shouldRefresh finds it stale.
     */
    private Location currentLocation;
    private CellStateListener phoneListener;
    private TelephonyManager telephonyManager = null;
    WifiManager wifiManager = null; // Wifi manager
    private WifiScanReceiver wifiReceiver = null;
    /**
     * Newest Wi-Fi scan list; it is sorted in place by buildWifiString and dropped by
     * shouldRefresh once older than WIFI_STALE_MS.
     */
    private List wifiResults;
    private String deviceId;
    /**
     * Up to three CellRecord entries, oldest first; the newest holds the time it was first seen,
     * while each older one holds how long the device stayed in that cell.
     */
    private List cellHistory;
    private String addrType = "detail";
    private String coorType = "bd09";
    /**
     * The four cell fields describe the current serving cell and are filled by onCellChanged.
     */
    private int mcc;
    private int cid;
    private int lac;
    private int mnc;
    /**
     * Lower bound applied by setScanInterval and the clamp in start.
     */
    private final int MIN_INTERVAL = 3 * 1000; // minimum scan interval
    private final int MAX_INTERVAL = 30 * 1000; // maximum scan interval
    /**
     * GPS_MIN_TIME is the upper bound and GPS_MIN_TIME_CAP the lower bound of the clamp on the GPS
     * update time; with both at 1000 ms the clamp always gives 1000 ms.
     */
    private final long GPS_MIN_TIME = 1000; // location manager provides
    // periodic update
    private final long GPS_MIN_TIME_CAP = 1000;
    /**
     * Checked in shouldRefresh against wifiTimestamp: a list 70000 ms old is dropped, one 60000 ms
     * old is kept.
     */
    private final long WIFI_STALE_MS = 65000; // stale time of wifi list
    /**
     * A fix is kept this long after the satellite count falls below MIN_SATELLITES before
     * shouldRefresh drops it.
     */
    private final long GPS_STALE_MS = 15000; // stale time of GPS info
    private static final int STATE_IDLE = 0;
    private static final int GPS_MIN_DISTANCE = 20;
    private static final int MAX_WIFI_APS = 10; // max uploadable wifi count
    /**
     * requestImmediate waits this long when a Wi-Fi scan was started, giving the scan time to
     * report before the timeout answers.
     */
    private static final int IMMEDIATE_SCAN_DELAY_MS = 10 * 1000;

    // cache
    private int lastLac;
    private int lastCid;
    private List lastWifiResults = null;
    private Location lastLocation = null;
    /**
     * Starts at MIN_INTERVAL and can only change while stopped; it reschedules the periodic fix
     * task and is written in seconds at the end of the cell history string.
     */
    private int scanInterval = MIN_INTERVAL;
    /**
     * Used only to reschedule the Wi-Fi scan task, clamped by start to the range 3000 to 30000 ms.
     */
    private int effectiveInterval; // real scan interval, must >= MIN_INTERVAL
    private long wifiTimestamp; // latest wifi scan time
    /**
     * Written only when the used-satellite count falls from at least MIN_SATELLITES to below it.
     */
    private long gpsTimestamp; // time the GPS fix was lost
    private GpsStatus gpsStatus; // latest GPS status
    private Handler handler = null; // message handler
    private Runnable periodicTask = null; // periodic fix task
    private Runnable wifiScanTask = null; // periodic wifi scan task
    private Runnable immediateTask = null; // immediate request task
    /**
     * Looked up once by reflection in initCdmaReflection and shared by all instances because they
     * are static.
     */
    private static Method baseStationIdMethod = null;
    private static Method networkIdMethod = null;
    private static Class cdmaLocationClass = null;
    /**
     * Only changes while stopped, through enableGps or disableGps, and takes effect at the next
     * start.
     */
    private boolean gpsEnabled = true; // if gps is enabled
    private LocServiceMode mode = LocServiceMode.Background; // Immediat or
    // background
    // flag
    private boolean immediatePending = false; // if immediate request is
    // pending

    private class CellStateListener extends PhoneStateListener { // serving cell
        // listener

        public CellStateListener() {
        }

        /**
         * Registered with LISTEN_CELL_LOCATION by start and resume; null locations are dropped so
         * onCellChanged always gets a value.
         */
        public void onCellLocationChanged(CellLocation location) {
            if (location != null) {
                onCellChanged(location);
            }
        }
    }

    private class GpsStatusListener implements GpsStatus.Listener {

        /**
         * Returns at once when no LocationManager is held, which is the case after stop or with
         * GPS disabled.
         */
        public void onGpsStatusChanged(int evt) {

            if (locationManager == null) {
                return;
            }

            switch (evt) {
                case GpsStatus.GPS_EVENT_STOPPED:
                    // Once GPS stops, the old fix is dropped so it is not reported as current.
                    currentLocation = null;
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                    // 获取GpsStatus
                    if (gpsStatus == null) {
                        // The first event allocates a GpsStatus; later events pass that same
                        // object to be filled again, and start and resume null it so a new one is
                        // allocated.
                        gpsStatus = locationManager.getGpsStatus(null);
                    } else {
                        locationManager.getGpsStatus(gpsStatus);
                    }

            /*
             * Count the satellites that are marked as "usedInFix".
             */
                    int fixedCount = 0;
                    for (GpsSatellite s : gpsStatus.getSatellites()) {

                        if (s.usedInFix())
                            fixedCount++;
                    }

                    // Only a drop from at least 3 to fewer than 3 records the time: counts 5 then
                    // 2 set gpsTimestamp, while 2 then 1 keeps the earlier time that shouldRefresh
                    // measures against GPS_STALE_MS.
                    if (fixedCount < MIN_SATELLITES && fixedSatellites >= MIN_SATELLITES) {
                        // our fix is gone, remember when it was lost.
                        gpsTimestamp = System.currentTimeMillis();
                    }
                    fixedSatellites = fixedCount;
                    break;
                default:
                    break;
            }

        }
    }

    private class LocationUpdateListener implements LocationListener {

        /**
         * A null location leaves the previous fix in place.
         */
        public void onLocationChanged(Location location) {

            if (location != null) {
                currentLocation = location;
            }
        }

        public void onProviderDisabled(String provider) {
            // Any disabled provider clears the fix, because only the GPS provider is registered.
            currentLocation = null;
        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    // Only OUT_OF_SERVICE clears the fix; other status values keep it.
                    currentLocation = null;
                    break;
                default:
                    break;
            }
        }
    }

    private class WifiScanTask implements Runnable {

        /**
         * Returning without reposting ends the scan chain; resume or start posts it again.
         */
        public void run() {

            if (stopped || paused) {
                return;
            }

            try {
                if (wifiManager.isWifiEnabled()) {
                    // The scan is started here, and its results come back asynchronously through
                    // the receiver registered in start; the task reposts itself every
                    // effectiveInterval milliseconds.
                    wifiManager.startScan();
                }
                // re-schedule
                handler.postDelayed(wifiScanTask, effectiveInterval);
            } catch (Exception e) {
                e.printStackTrace();
                // Nulling the task reference lets a later start in background mode or
                // buildUploadString create and post a fresh task.
                wifiScanTask = null;
            }
        }
    }

    private class PeriodicFixTask implements Runnable {

        public void run() {

            // The task reposts itself with scanInterval only while running, so pause or stop ends
            // the chain.
            if (!stopped && !paused) {
                if (shouldRefresh()) {
                    // The cache is updated before buildQuery, so the next shouldRefresh compares
                    // against this snapshot even when no query could be built.
                    lastLac = lac; // cache
                    lastCid = cid;
                    lastWifiResults = wifiResults;
                    lastLocation = currentLocation;

                    // Each ResultListener gets locationParams, and lastLocationString changes only
                    // when a query was built.
                    if (buildQuery() && locationListeners != null) {
                        for (int i = 0; i < locationListeners.size(); i++) {
                            ((ResultListener) locationListeners.get(i)).onResult(locationParams);
                        }
                        lastLocationString = locationParams;
                    }
                }
                // reschedule
                handler.postDelayed(periodicTask, scanInterval);
            }
        }
    }

    private class ImmediateFixTask implements Runnable {
        /**
         * Runs after requestImmediate's delay unless notifyImmediate has already answered and
         * removed this task first.
         */
        public void run() {

            if (stopped || paused) {
                // The request stays pending for the next scan, and a new one may be made.
                immediateTask = null;
                return;
            }
            // Answers the pending request now, delivering null to receivers when nothing changed.
            notifyImmediate();
        }
    }

    /**
     * Class Constructor
     *
     * @param context The application context
     */
    public LocationCollector(Context context) {
        // Only stores the context; no listener or task exists until start.
        this.context = context;
    }

    /**
     * Shared collector handed out by getInstance and dropped by release.
     */
    private static LocationCollector instance = null;

    /**
     * The collector of the location service, made with the service's context.
     */
    public static synchronized LocationCollector getInstance() {
        if (instance == null) {
            // Created in immediate mode, so start posts no periodic fix or Wi-Fi scan task for it.
            instance = new LocationCollector(LocationService.getServiceContext());
            // The network monitor's poll is its timer: no periodic task of its own.
            instance.setMode(LocServiceMode.Immediat);
        }
        return instance;
    }

    /**
     * Stops the location service's collector; the next service gets a new one with its context.
     */
    public static synchronized void release() {
        if (instance != null) {
            // Stopping before dropping the reference unregisters the receiver and system listeners
            // the instance holds.
            instance.stop();
            instance = null;
        }
    }

    /**
     * Hands what is new since the last collection to the location engine, starting the
     * collector first if it is not running.
     */
    public void collect() {
        // Starts lazily on the first call; buildUploadString returns null when nothing changed
        // since the last upload.
        if (stopped) {
            start();
        }
        String upload = buildUploadString();
        if (upload != null) {
            // The cache moves forward only when an upload string exists, so unchanged data keeps
            // being compared with what was last uploaded.
            lastLac = lac;
            lastCid = cid;
            lastWifiResults = wifiResults;
            lastLocation = currentLocation;
            LocationEngine.getInstance().collected(upload);
        }
    }

    /**
     * Accepted only while stopped, returning true; while running it returns false and changes
     * nothing.
     */
    public boolean enableGps() {
        if (stopped) {
            gpsEnabled = true;
            return true;
        }
        return false;
    }

    /**
     * Same rule as enableGps: true and applied at the next start only when stopped.
     */
    public boolean disableGps() {
        if (stopped) {
            gpsEnabled = false;
            return true;
        }
        return false;
    }

    public boolean hasFix() {
        // Both conditions are needed: a stored fix with fewer than MIN_SATELLITES used satellites,
        // or satellites with no fix, gives false.
        if (fixedSatellites >= MIN_SATELLITES && currentLocation != null) {
            return true;
        }
        return false;
    }

    /**
     * Set service mode.
     *
     * @param mode
     */
    public void setMode(LocServiceMode mode) {
        // Read by start and by the immediate-request methods; changing it while running neither
        // adds nor removes periodic tasks.
        this.mode = mode;
    }

    /**
     * Start location-collecting service.
     *
     * @return 0 for success, otherwise fail
     */

    public int start() {

        // A second start while running returns 1 and leaves all state as it is.
        if (!stopped) {
            return 1;
        }
        stopped = false;
        paused = false;

        // -1 marks that no satellite status has been seen since this start.
        fixedSatellites = -1;
        wifiResults = null;
        currentLocation = null;
        lac = 0;
        cid = 0;
        mcc = 0;
        mnc = 0;
        lastLac = 0;
        lastCid = 0;
        lastWifiResults = null;
        lastLocation = null;
        locationParams = null;
        lastLocationString = null;
        wifiTimestamp = 0;
        gpsTimestamp = 0;
        // A new history list is needed each start because stop sets it to null.
        cellHistory = new LinkedList();
        // clamp the scan interval
        effectiveInterval = scanInterval;
        // For example a scanInterval of 45000 ms gives an effectiveInterval of 30000 ms, while the
        // periodic task still uses 45000 ms.
        if (effectiveInterval < MIN_INTERVAL)
            effectiveInterval = MIN_INTERVAL;
        else if (effectiveInterval > MAX_INTERVAL)
            effectiveInterval = MAX_INTERVAL;

        // System managers are fetched only when null; stop nulls them, so each start after stop
        // registers again.
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) { // get cellID
                phoneListener = new CellStateListener();
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION);
                // The device id is read once here and later sent as the im field.
                deviceId = telephonyManager.getDeviceId();
            }
        }

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                if (wifiReceiver == null) {
                    wifiReceiver = new WifiScanReceiver(this);
                }
                // The receiver is built with this collector and listens for scan-results
                // broadcasts until pause or stop.
                context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
        }

        // With GPS disabled no GPS listeners exist, so currentLocation stays null and queries
        // carry no GPS part.
        if (!gpsEnabled) { // GPS is disabled
            locationManager = null;
            locationUpdateListener = null;
        } else {

            if (locationManager == null) {
                // 获取LocationManager ，通过Context.getSystemService(LOCATION_SERVICE) 获得
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    // Nulling the status makes the first satellite event allocate a new GpsStatus.
                    gpsStatus = null;
                    locationUpdateListener = new LocationUpdateListener();
                    // The clamp always ends at 1000 ms: a scanInterval of 3000 ms is above
                    // GPS_MIN_TIME and is lowered to 1000 ms.
                    long minTime = scanInterval;
                    if (minTime < GPS_MIN_TIME_CAP)
                        minTime = GPS_MIN_TIME_CAP;
                    else if (minTime > GPS_MIN_TIME)
                        minTime = GPS_MIN_TIME;
                    // 注册LocationListener
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, GPS_MIN_DISTANCE, locationUpdateListener);
                    gpsStatusListener = new GpsStatusListener();

                    // 注册GpsStatusListener
                    locationManager.addGpsStatusListener(gpsStatusListener);
                }
            }
        }

        if (handler == null) {
            // A Handler made this way binds to the Looper of the calling thread, so start needs a
            // thread with a Looper, and all tasks run on it.
            handler = new Handler();
        }

        if (mode == LocServiceMode.Background) { // background mode
            if (wifiManager != null) {
                if (wifiScanTask == null) {
                    wifiScanTask = new WifiScanTask();
                    // The first Wi-Fi scan is posted with no delay and the first periodic fix
                    // after 2000 ms; each is created only if not already present.
                    handler.postDelayed(wifiScanTask, 0);
                }
            }
            if (periodicTask == null) {
                periodicTask = new PeriodicFixTask();
                handler.postDelayed(periodicTask, 2000);
            }
        } else if (mode == LocServiceMode.Immediat) { // immediate mode
        }

        // Drops any old immediate task reference so requestImmediate can post a new one;
        // immediatePending keeps its value.
        immediateTask = null;

        return 0;
    }

    /**
     * Stop location-collecting service.
     */
    public void stop() {

        // Calling stop twice does nothing the second time.
        if (stopped)
            return;
        stopped = true;

        // While paused, pause has already unregistered the receiver and listeners, so they are not
        // unregistered a second time.
        if (!paused) {
            if (wifiReceiver != null && context != null) {
                context.unregisterReceiver(wifiReceiver);
            }

            if (locationManager != null) {
                try {
                    if (locationUpdateListener != null) {
                        locationManager.removeUpdates(locationUpdateListener);
                    }
                    if (gpsStatusListener != null) {
                        locationManager.removeGpsStatusListener(gpsStatusListener);
                    }
                } catch (Exception e) {
                }
            }

            if (telephonyManager != null && phoneListener != null) {
                telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            }
        }

        // Nulling the managers makes the next start fetch and register them again.
        locationManager = null;
        wifiManager = null;
        telephonyManager = null;
        wifiReceiver = null;

        if (handler != null) {
            try {
                if (periodicTask != null)
                    handler.removeCallbacks(periodicTask);
                if (wifiScanTask != null)
                    handler.removeCallbacks(wifiScanTask);
            } catch (Exception e) {
                Log.d("stop:", e.getMessage());
            }
        }
        handler = null;
        periodicTask = null;
        wifiScanTask = null;
        immediateTask = null;

        // Both listener lists are emptied, so callers must add listeners again after a restart.
        lastLocationString = null;
        currentLocation = null;

        locationListeners.clear();
        clearReceiveListeners();

        // The history becomes null here and start allocates a new one.
        if (cellHistory != null) {
            cellHistory.clear();
            cellHistory = null;
        }
    }

	/**
	 * Pause location-collecting service.
	 */
	public void pause() {

		// Pausing needs a running, unpaused collector; otherwise it does nothing.
		if (stopped || paused) {
			return;
		}

		// Unlike stop, pause keeps the manager, receiver, listener and handler references so
		// resume can register them again.
		if (wifiReceiver != null && context != null) {
			context.unregisterReceiver(wifiReceiver);
		}

		if (locationManager != null) {
			if (locationUpdateListener != null) {
				locationManager.removeUpdates(locationUpdateListener);
			}

			if (gpsStatusListener != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
			}

		}

		if (telephonyManager != null && phoneListener != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}

		if (cellHistory != null) {
			cellHistory.clear();
		}

		if (handler != null) {
			try {
				if (periodicTask != null)// 定时扫描
					handler.removeCallbacks(periodicTask);
				if (wifiScanTask != null)// wifi扫描
					handler.removeCallbacks(wifiScanTask);
			} catch (Exception e) {
				Log.d("stop timer:", e.getMessage());
			}
		}

		// Current values and the cache are cleared together, so after resume the first
		// shouldRefresh returns false until new cell, Wi-Fi or GPS data arrives.
		wifiResults = null;
		currentLocation = null;
		lastLocationString = null;
		lac = 0;
		cid = 0;
		mcc = 0;
		mnc = 0;
		lastWifiResults = null;
		lastLocation = null;
		lastLac = 0;
		lastCid = 0;
		paused = true;
	}
    /**
     * Resume location-collecting service.
     */
    public void resume() {

        // Resuming needs a running, paused collector; otherwise it does nothing.
        if (stopped || !paused) {
            return;
        }

        // Reset to 0, so hasFix stays false until a new satellite status event arrives.
        fixedSatellites = 0;
        paused = false;

        if (telephonyManager != null && phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }

        if (wifiManager != null && wifiReceiver != null) {
            context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        // GPS is registered again only when all three objects exist, which means GPS was enabled
        // at start.
        if (locationManager != null && locationUpdateListener != null && gpsStatusListener != null) {
            long minTime = scanInterval;
            gpsStatus = null;
            if (minTime < GPS_MIN_TIME_CAP)
                minTime = GPS_MIN_TIME_CAP;
            else if (minTime > GPS_MIN_TIME)
                minTime = GPS_MIN_TIME;
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, GPS_MIN_DISTANCE, locationUpdateListener);
            locationManager.addGpsStatusListener(gpsStatusListener);
        }

        if (wifiManager != null && handler != null) {
            if (wifiScanTask != null) {
                // The Wi-Fi scan restarts at once and the periodic fix after 2000 ms; in immediate
                // mode both tasks are null and nothing is posted.
                handler.postDelayed(wifiScanTask, 0);
            }
        }

        if (handler != null && periodicTask != null) {
            handler.postDelayed(periodicTask, 2000);
        }

    }

    /**
     * Add a location result listener.
     *
     * @param rl Listener object
     */
    public void addListener(ResultListener rl) {
        // Null listeners are ignored and a listener already present is not added twice.
        if (rl == null || locationListeners == null) {
            return;
        }

        if (!locationListeners.contains(rl)) {
            locationListeners.add(rl);
        }
    }

    /**
     * Clear all listeners.
     */
    public void clearListeners() {
        if (locationListeners != null) {
            locationListeners.clear();
        }
    }

    /**
     * Return the last location parameter string.
     *
     * @return The latest location parameter string
     */
    public String getLocationString() {
        // Returns the string of the last delivered result, which is null after start, pause or
        // stop until a new result is delivered.
        return lastLocationString;
    }

    /**
     * Return the last location.
     *
     * @return The latest Location object
     */
    public Location getLocation() {
        // Returns the current fix, not the one last reported.
        return currentLocation;
    }

    /**
     * Set product name.
     *
     * @param prodName
     */
    public void setProdName(String prodName) {
        // Null is ignored and longer names are cut to 32 characters: a 40-character name keeps its
        // first 32.
        if (prodName != null) {
            if (prodName.length() < 32) {
                this.prodName = prodName;
            } else {
                this.prodName = prodName.substring(0, 32);
            }
        }
    }

    /**
     * Set the format of returned address.
     *
     * @param addrType
     */
    public void setAddrType(String addrType) {
        // Null and empty values are ignored; values over 128 characters keep their first 128.
        if (addrType != null) {
            int len = addrType.length();
            if (len > 0) {
                if (len <= 128) {
                    this.addrType = addrType;
                } else {
                    this.addrType = addrType.substring(0, 128);
                }
            }
        }
    }

    /**
     * Set the format of location's coordinate system.
     *
     * @param coorType
     */
    public void setCoorType(String coorType) {
        // Null and empty values are ignored; values over 16 characters keep their first 16.
        if (coorType != null) {
            int len = coorType.length();
            if (len > 0) {
                if (len <= 16) {
                    this.coorType = coorType;
                } else {
                    this.coorType = coorType.substring(0, 16);
                }
            }
        }
    }

    /**
     * Set location scan interval.
     *
     * @param interval
     */
    public void setScanInterval(int interval) {
        // Ignored while running; for example 1000 is raised to 3000, while 60000 is stored as
        // given and only the Wi-Fi scan interval is clamped to 30000 by start.
        if (!stopped) {
            return;
        }

        if (interval < MIN_INTERVAL) {
            scanInterval = MIN_INTERVAL;
        } else {
            scanInterval = interval;
        }
    }

    /**
     * Stores a new scan list, stamps the time used by the staleness check, and answers a pending
     * immediate request.
     */
    protected void onWifiResults(List result) {
        wifiResults = result;
        wifiTimestamp = System.currentTimeMillis();
        notifyImmediate();
    }

    /**
     * Called by user. Request a location result as soon as possible.
     */
    public boolean requestImmediate() {

        // Fails when not in immediate mode, when not started because the handler is null, or while
        // an earlier request is still waiting.
        if (mode != LocServiceMode.Immediat || handler == null || immediateTask != null) {
            return false;
        }

        // Without a started scan the answer task runs after 10 ms; with one it waits up to 10
        // seconds, but onWifiResults usually answers sooner.
        int interval = 10;

        if (wifiManager.isWifiEnabled()) {
            if (wifiManager.startScan()) { // scan ok, wait for wifi
                // results
                interval = IMMEDIATE_SCAN_DELAY_MS;
            }
        }
        immediatePending = true;
        immediateTask = new ImmediateFixTask();
        handler.postDelayed(immediateTask, interval);
        return true;
    }

    /**
     * Acts only on a pending request in immediate mode; it builds a query when data changed and
     * otherwise gives receivers null.
     */
    private void notifyImmediate() {

        if (mode != LocServiceMode.Immediat || !immediatePending) {
            return;
        }

        String loc = null;

        if (shouldRefresh() && buildQuery()) {
            loc = locationParams;

            // The cache and lastLocationString are updated only when a query was built, matching
            // the periodic task.
            lastLac = lac; // cache
            lastCid = cid;
            lastWifiResults = wifiResults;
            lastLocation = currentLocation;
            lastLocationString = locationParams;
        }

        // Every ReceiveListener receives the same result, which may be null.
        if (receiveListeners != null && receiveListeners.size() > 0) {
            for (Iterator<ReceiveListener> iterator = receiveListeners.iterator(); iterator.hasNext();) {
                ReceiveListener rl = iterator.next();
                rl.onReceive(loc);
            }
        }

        // Clearing the flag and removing the timeout task means each request gets one answer, from
        // whichever of the scan result or the timeout comes first.
        immediatePending = false;

        if (handler != null && immediateTask != null) {
            handler.removeCallbacks(immediateTask);
        }
        immediateTask = null;
    }

    /**
     * Add a location receive listener.
     *
     * @param rl Listener object
     */
    public void addReceiveListener(ReceiveListener rl) {

        // The list is created on first use, and a listener already present is not added again.
        if (receiveListeners == null) {
            receiveListeners = new ArrayList();
        }

        if (!receiveListeners.contains(rl)) {
            receiveListeners.add(rl);
        }
    }

    /**
     * Clear all listeners.
     */
    public void clearReceiveListeners() {

        if (receiveListeners != null) {
            receiveListeners.clear();
            receiveListeners = null;
        }
    }

    /**
     * @return The device Id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @return The wificonnect string
     */
    public String getRawWifiString() {
        // Uses lastWifiResults, the last reported list, in the same bssid;level; format as
        // buildWifiString but with no sorting and no cap on count; returns null when the first
        // entry has level 0.
        StringBuffer buf = new StringBuffer(1024);
        buf.append(header).append('\n');
        if (lastWifiResults != null) {
            buf.append("OrginWifiList:\n");
            int sz = lastWifiResults.size();
            for (int i = 0; i < sz; i++) {
                if (0 == i) {
                    if (((ScanResult) lastWifiResults.get(0)).level == 0) {
                        return null;
                    }
                    buf.append("&wf=");
                    buf.append(((ScanResult) lastWifiResults.get(i)).BSSID.replace(":", ""));
                    int level = ((ScanResult) lastWifiResults.get(0)).level >= 0 ? ((ScanResult) lastWifiResults.get(0)).level : -((ScanResult) lastWifiResults.get(0)).level;
                    buf.append(String.format(";%d;", level));
                } else {
                    if (0 == ((ScanResult) lastWifiResults.get(i)).level) {
                        break;
                    }

                    buf.append("|");
                    buf.append(((ScanResult) lastWifiResults.get(i)).BSSID.replace(":", ""));
                    int level = ((ScanResult) lastWifiResults.get(i)).level >= 0 ? ((ScanResult) lastWifiResults.get(i)).level : -((ScanResult) lastWifiResults.get(i)).level;
                    buf.append(String.format(";%d;", level));

                }
            }
        }
        return buf.toString();
    }

    /**
     * Build location parameter string.
     *
     * @return true if build OK, false otherwise
     */

    private boolean buildQuery() {
        // Builds the cell part first, then GPS, then Wi-Fi, then the shared fields; locationParams
        // is reset first so a failed build leaves it empty.
        locationParams = "";
        StringBuffer buf = new StringBuffer(1024);
        String cellStr = buildCellString(mcc, mnc, lac, cid, null);
        if (cellStr.length() > 0) {
            buf.append(cellStr);
        }

        if (currentLocation != null) {
            String gpsStr = buildGpsString(currentLocation);
            if (gpsStr.length() > 0) {
                buf.append(gpsStr);
            }
        }

        if (wifiResults != null && wifiResults.size() > 0) {
            String wifiStr = buildWifiString(wifiResults);
            if (wifiStr.length() > 0) {
                buf.append(wifiStr);
            }
        }

        if (buf.toString().length() <= 0) {
            return false;
        }

        buf.append("&addr=");
        buf.append(addrType);
        buf.append("&coor=");
        buf.append(coorType);
        buf.append("&os=android");

        buf.append("&prod=");
        buf.append(prodName);

        if (deviceId != null && deviceId.length() > 0) {
            buf.append("&im=");
            buf.append(deviceId);
        }

        // QueryEncoder covers the parameter text only; the tp=2 suffix is appended after encoding.
        locationParams = QueryEncoder.encode(buf.toString()) + "|tp=2";
        return true;
    }

    /**
     * @return The Upload String, 如果返回null 说明没有新的Upload 信息。
     */
    public String buildUploadString() {
        // Unlike buildQuery, this returns null when nothing changed, and it appends the cell part
        // last.
        StringBuffer buf = new StringBuffer(1024);
        boolean bNeedCellStr = false;

        if (currentLocation != null && fixedSatellites >= MIN_SATELLITES) {
            // With a previous fix, moving at most COORD_EPSILON in both axes returns null at once,
            // before Wi-Fi or cell are checked; moving farther marks a change. With no previous
            // fix, GPS is appended but not marked as a change.
            if (currentLocation != null && lastLocation != null) {
                if (Math.abs(currentLocation.getLatitude() - lastLocation.getLatitude()) <= COORD_EPSILON && Math.abs(currentLocation.getLongitude() - lastLocation.getLongitude()) <= COORD_EPSILON) {
                    return null;
                }
                bNeedCellStr = true;
            }
            String gpsStr = buildGpsString(currentLocation);
            if (gpsStr.length() > 0) {
                buf.append(gpsStr);
            }
        }

        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            if (wifiManager != null) {
                // Posts a Wi-Fi scan task if none exists, which in immediate mode is the only
                // place one is created.
                if (wifiScanTask == null) {
                    wifiScanTask = new WifiScanTask();
                    handler.postDelayed(wifiScanTask, 0);
                }
            }
            if (wifiResults != null && wifiResults.size() > 0) {
                // 比较WifiInfo 信息，如果有变更，我们就把wifiString加到Upload
                if (!bNeedCellStr && sameWifiSet(wifiResults, lastWifiResults)) {
                    return null;
                }
                String wifiStr = buildWifiString(wifiResults);
                if (wifiStr.length() > 0) {
                    buf.append(wifiStr);
                }
                bNeedCellStr = true;
            }
        }

        // nothing new to upload
        if (!bNeedCellStr && lastLac == lac && lastCid == cid) {
            return null;
        }

        // The cell part is added when GPS or Wi-Fi changed or when lac or cid differs from the
        // cache.
        String cellStr = buildCellString(mcc, mnc, lac, cid, null);
        if (cellStr.length() > 0) {
            buf.append(cellStr);
        }

        if (buf.toString().length() <= 0) {
            return null;
        }

        buf.append("&addr=");
        buf.append(addrType);
        buf.append("&coor=");
        buf.append(coorType);
        buf.append("&os=android");

        buf.append("&prod=");
        buf.append(prodName);

        if (deviceId != null && deviceId.length() > 0) {
            buf.append("&im=");
            buf.append(deviceId);
        }
        // Same encoding and suffix as buildQuery.
        return QueryEncoder.encode(buf.toString()) + "|tp=2";
    }

    /**
     * Resolves the CDMA cell location class and its base station and network id getters by
     * reflection; returns 0 on success and -1 on any failure.
     */
    private int initCdmaReflection() {
        try {
            cdmaLocationClass = Class.forName("android.telephony.cdma.CdmaCellLocation");
            baseStationIdMethod = cdmaLocationClass.getMethod("getBaseStationId");
            networkIdMethod = cdmaLocationClass.getMethod("getNetworkId");
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * GSM cells give lac and cid directly; CDMA cells give them through reflection, with the base
     * station id as cid and the network id as lac.
     */
    private void onCellChanged(CellLocation location) {

        if (location instanceof GsmCellLocation) {
            GsmCellLocation loc = (GsmCellLocation) location;
            lac = loc.getLac();
            cid = loc.getCid();
        } else {
            /* CDMA */
            try {
                // Build.VERSION.SDK is a string; below 5 the CDMA values are not read and the old
                // lac and cid are kept.
                int osver = Integer.parseInt(Build.VERSION.SDK);
                if (osver < 5) { // os version too low
                    return;
                }

                if (cdmaLocationClass == null) {
                    if (-1 == initCdmaReflection()) {
                        return;
                    }
                }

                // A location that is neither GSM nor CDMA leaves every cell field as it was.
                if (!cdmaLocationClass.isInstance(location)) {
                    return;
                }
                Object baseStationId = baseStationIdMethod.invoke(location);
                if (!(baseStationId instanceof Integer)) {
                    return;
                }
                cid = (Integer) baseStationId;

                Object networkId = networkIdMethod.invoke(location);
                if (!(networkId instanceof Integer)) {
                    return;
                }
                lac = (Integer) networkId;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // The operator string is split into digits: "123456" gives mcc 123 and mnc 45, and
        // anything after the fifth character is ignored.
        String operator = telephonyManager.getNetworkOperator();
        if (operator != null && operator.length() > 0) {
            try {
                if (operator.length() >= 3) {
                    mcc = Integer.valueOf(operator.substring(0, 3));
                } else {
                    mcc = 0;
                }
                if (operator.length() >= 5) {
                    mnc = Integer.valueOf(operator.substring(3, 5));
                } else {
                    mnc = 0;
                }
            } catch (Exception e) {
                // A parse failure keeps the values set before the failing step.
                Log.d("mcc+mnc", e.getMessage());
            }
        } else {
            mcc = 0;
            mnc = 0;
        }

        try {
            // For CDMA the system id replaces the mnc parsed from the operator string.
            if (cdmaLocationClass != null && cdmaLocationClass.isInstance(location)) { // cdma
                mnc = (Integer) cdmaLocationClass.getMethod("getSystemId").invoke(location);
            }
        } catch (Exception e) {

        }

        // A cell counts as valid when lac or cid is positive; only then is the history updated.
        if (lac > 0 || cid > 0) {
            // valid cell-id, so create a cell record.
            long time = System.currentTimeMillis();

            int n = cellHistory.size();
            if (n != 0) {
                CellRecord lastCell = (CellRecord) cellHistory.get(n - 1);
                // Staying in the same cell adds no record and leaves every timestamp untouched.
                if (lastCell.cid == cid && lastCell.lac == lac) {
                    return; // the same cell
                }

                // Turns the previous newest record's start time into its time spent in the cell:
                // seen at 100000 ms and left at 160000 ms gives 60000 ms.
                lastCell.timestamp = time - lastCell.timestamp;
            }

            CellRecord record = new CellRecord();
            record.cid = cid;
            record.lac = lac;
            record.mcc = mcc;
            record.mnc = mnc;
            record.timestamp = time;

            // After the add, a list of four drops its oldest record, so three remain.
            cellHistory.add(record);

            // we only maintain at most 3 historical cell records.
            if (cellHistory.size() > 3) {
                // remove the oldest
                cellHistory.remove(0);
            }
        } else {
            // invalid cell-id
            if (cellHistory.size() != 0) {
                // An invalid cell clears the whole history.
                cellHistory.clear();
            }
        }

    }

    /**
     * Always writes the cl part, so the result is never empty; neighbour cells are added when a
     * list is given, and history is added whenever cellHistory has records.
     */
    private String buildCellString(int mcc, int mnc, int lac, int cid, List list) {
        StringBuffer buf = new StringBuffer(256);
        buf.append(String.format("&cl=%d|%d|%d|%d", mcc, mnc, lac, cid));

        if (list != null) {
            int neiCellNum = list.size();
            if (neiCellNum != 0) {
                buf.append("&cls=");
                for (int i = 0; i < neiCellNum; i++) {
                    NeighboringCellInfo neiCell = (NeighboringCellInfo) list.get(i);
                    int neiCid = neiCell.getCid();
                    if (i != neiCellNum - 1) {
                        // Each neighbour cid is split by 100000: 1234567 is written as lac 12 and
                        // cid 34567, with semicolons only between entries.
                        buf.append(String.format("%d|%d|%d|%d;", mcc, mnc, neiCid / 100000, neiCid % 100000));
                    } else {
                        buf.append(String.format("%d|%d|%d|%d", mcc, mnc, neiCid / 100000, neiCid % 100000));
                    }
                }
            }
        }

        int historyCellNum = cellHistory.size();
        if (historyCellNum > 0) {
            buf.append("&clt=");
            for (int i = 0; i < historyCellNum; i++) {
                CellRecord c = (CellRecord) cellHistory.get(i);
                if (i != historyCellNum - 1) {
                    // Older records hold a dwell time, written in whole seconds: 60000 ms becomes
                    // 60.
                    buf.append(String.format("%d|%d|%d|%d|%d" + ";", c.mcc, c.mnc, c.lac, c.cid, (c.timestamp) / 1000));
                } else {
                    // The newest record holds its start time, so the age is computed now; seen
                    // 45000 ms ago with a scanInterval of 3000 ms gives "...|45;3".
                    buf.append(String.format("%d|%d|%d|%d|%d;%d", c.mcc, c.mnc, c.lac, c.cid, (System.currentTimeMillis() - c.timestamp) / 1000, scanInterval / 1000));
                }
            }
        }

        return buf.toString();
    }

    private String buildGpsString(Location location) {

        // A fix within COORD_EPSILON of 0,0 on both axes gives null instead of a string.
        if (location.getLongitude() > -COORD_EPSILON && location.getLongitude() < COORD_EPSILON && location.getLatitude() > -COORD_EPSILON && location.getLatitude() < COORD_EPSILON) {
            return null;
        }

        // Speed arrives in metres per second and is sent in km/h: 10 m/s becomes 36.0.
        float s = (float) (location.getSpeed() * 3.6);

        // Locale.US keeps a dot as the decimal separator; longitude comes before latitude, with
        // five decimals.
        return String.format(Locale.US, "&ll=%.5f|%.5f&s=%.1f&d=%.1f", location.getLongitude(), location.getLatitude(), s, location.getBearing());
    }

    private String buildWifiString(List list) {

        StringBuffer buf = new StringBuffer(256);

        int n = list.size();
        // Sorting changes the caller's list in place, which here is the shared wifiResults.
        sortWifiByLevel(list);

        // cap the number of uploaded APs
        if (n > MAX_WIFI_APS) {
            // A scan of 25 access points sends only the 10 strongest after sorting.
            n = MAX_WIFI_APS;
        }

        // BSSID 48bit Mac Address xx:xx:xx:xx:xx:xx
        for (int i = 0; i < n; i++) {
            // Output has the form &wf=bssid;level;|bssid;level; with colons removed from the BSSID
            // and the level written as an absolute value. For example, "aa:bb:cc:dd:ee:ff" at -55
            // is written as "aabbccddeeff;55;". A level of exactly 0 ends the list, and if the
            // first entry has level 0 the method returns an empty string.
            if (0 == i) {
                if (0 == ((ScanResult) list.get(0)).level) {
                    return "";
                }

                buf.append("&wf=");
                buf.append(((ScanResult) list.get(i)).BSSID.replace(":", ""));

                int level = ((ScanResult) list.get(0)).level >= 0 ? ((ScanResult) list.get(0)).level : -((ScanResult) list.get(0)).level;
                buf.append(String.format(";%d;", level));
            } else {
                if (0 == ((ScanResult) list.get(i)).level) {
                    break;
                }

                buf.append("|");
                buf.append(((ScanResult) list.get(i)).BSSID.replace(":", ""));

                int level = ((ScanResult) list.get(i)).level >= 0 ? ((ScanResult) list.get(i)).level : -((ScanResult) list.get(i)).level;
                buf.append(String.format(";%d;", level));
            }
        }
        return buf.toString();
    }

    /**
     * Bubble sort, strongest first, that ends early once a pass swaps nothing: levels -70, -50,
     * -60 become -50, -60, -70; equal levels keep their order.
     */
    private void sortWifiByLevel(List list) { // sort ap list by received level

        int a = 0, b = 0;
        boolean changed = true;
        ScanResult tmp;
        int n = list.size() - 1;

        while (n >= 1 && changed) {
            changed = false;
            for (int i = 0; i < n; i++) {
                a = ((ScanResult) list.get(i)).level;
                b = ((ScanResult) list.get(i + 1)).level;
                if (a < b) { // strongest first
                    tmp = (ScanResult) list.get(i + 1);
                    list.set(i + 1, list.get(i));
                    list.set(i, tmp);
                    changed = true;
                }
            }
            n--;
        }
    }

    /**
     * First drops stale Wi-Fi and GPS data, then reports whether anything remains and whether it
     * differs from the cached snapshot.
     */
    private boolean shouldRefresh() {

        // if wifi is stale, remove.
        if (wifiResults != null) {
            long delta = System.currentTimeMillis() - wifiTimestamp;
            if (delta > WIFI_STALE_MS) {
                wifiResults = null;
            }
        }

        // if GPS is stale, remove.
        if (gpsEnabled && fixedSatellites < MIN_SATELLITES && currentLocation != null && System.currentTimeMillis() - gpsTimestamp > GPS_STALE_MS) {
            // The fix is dropped only when GPS is enabled, fewer than MIN_SATELLITES are used and
            // the loss is older than GPS_STALE_MS; GPS updates are then removed and requested
            // again at 1000 ms, and any exception is ignored.
            currentLocation = null;
            // try to wake up GPS
            try {
                locationManager.removeUpdates(locationUpdateListener);

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME_CAP, GPS_MIN_DISTANCE, locationUpdateListener);
            } catch (Exception e) {
            }
        }

        // check whether data is valid.
        if (currentLocation == null && (wifiResults == null || wifiResults.size() == 0) && cid <= 0 && lac <= 0) {
            // With no fix, no Wi-Fi and no positive cell id there is nothing to report.
            return false;
        }

        // A fix appearing or disappearing counts as a change.
        if ((currentLocation != null && lastLocation == null) || (currentLocation == null && lastLocation != null)) {
            return true;
        }

        if (currentLocation != null && lastLocation != null) {
            if (Math.abs(currentLocation.getLatitude() - lastLocation.getLatitude()) > COORD_EPSILON || Math.abs(currentLocation.getLongitude() - lastLocation.getLongitude()) > COORD_EPSILON) {
                return true;
            }
        }

        // Both lists null counts as the same; one null and the other present counts as changed.
        if (!sameWifiSet(wifiResults, lastWifiResults)) {
            return true;
        }

        // With GPS and Wi-Fi unchanged, only a different lac or cid leads to a refresh.
        if ((lastLac == lac) && (lastCid == cid)) {
            return false;
        }

        return true;
    }

    /**
     * Counts how many BSSIDs of l1 also appear in l2, skipping null BSSIDs, and calls the sets the
     * same when that count is more than half of l2's size; the test is not symmetric.
     */
    private boolean sameWifiSet(List l1, List l2) {

        if (l1 == l2) {
            return true;
        }
        if ((l1 == null) || (l2 == null)) {
            return false;
        }

        int n1 = l1.size();
        int n2 = l2.size();

        if (n1 == 0 && n2 == 0) {
            return true; // both empty, return true
        } else if (n1 == 0 || n2 == 0) {
            return false; // one empty, the other not
        }

        int same = 0;
        for (int i = 0; i < n1; i++) {
            String bssid = ((ScanResult) l1.get(i)).BSSID;
            if (bssid == null) {
                continue;
            }

            for (int j = 0; j < n2; j++) {
                if (bssid.equals(((ScanResult) l2.get(j)).BSSID)) {
                    same++; // found equal element
                    break;
                }
            }
        }

        // Integer division sets the threshold: with 4 entries in l2 at least 3 matches are needed,
        // and with 5 entries also 3.
        if (same > n2 / 2) {
            return true; // sufficient elements are same, return true
        }

        return false;
    }

}
