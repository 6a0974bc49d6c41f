/*
 * Robolectric tests that feed LocationCollector fake cell, Wi-Fi and GPS data through shadowed
 * TelephonyManager, WifiManager and LocationManager, then move the main looper clock forward so
 * the collector's timers run. Each query the collector hands out is URL-safe Base64 of a
 * "&key=value" string followed by "|tp=2"; decode checks and strips that suffix before reading
 * fields. Background tests count ResultListener calls to see which data changes produce a new
 * query, while immediate mode uses requestImmediate and a ReceiveListener.
 */
package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// System.currentTimeMillis follows the looper's clock; GpsStatus as a device gives it to the app
@Config(instrumentedPackages = "com.baidu.location", shadows = ShadowGpsLocationManager.class)
public class LocationCollectorTest {

    private Application app;
    private final List<String> results = new ArrayList<String>();
    private LocationCollector collector;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted so the collector can read the device id, which appears in queries as
        // im=860000000000001.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        // Operator "46001" appears in cell fields as "460|1", followed by the lac and cid.
        shadowOf(tm).setNetworkOperator("46001");
        collector = new LocationCollector(app);
    }

    static String decode(String query) {
        assertTrue(query.endsWith("|tp=2"));
        // Cuts off the 5 characters of "|tp=2" and leaves only the Base64 body.
        String body = query.substring(0, query.length() - 5);
        return new String(Base64.getUrlDecoder().decode(body), StandardCharsets.UTF_8);
    }

    static ScanResult ap(String bssid, int level) {
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.level = level;
        return r;
    }

    static List<ScanResult> aps(int from, int count) {
        List<ScanResult> list = new ArrayList<ScanResult>();
        for (int i = from; i < from + count; i++) {
            // The BSSID ends in i as two hex digits, and the level is -30 - i; for example, i = 10
            // gives 00:11:22:33:44:0a at -40, which the query writes as "00112233440a;40;".
            list.add(ap(String.format("00:11:22:33:44:%02x", i), -30 - i));
        }
        return list;
    }

    public static void cell(Context context, int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
    }

    static void scan(Context context, List<ScanResult> list) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(list);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the broadcast receivers now, so the collector holds the scan before the clock
        // moves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void startBackground() {
        // These settings appear in the query as &prod=demo, &addr=all and &coor=gcj02; the tests
        // advance the clock in 5000 ms steps to reach each following check.
        collector.setProdName("demo");
        collector.setAddrType("all");
        collector.setCoorType("gcj02");
        collector.setScanInterval(5000);
        collector.addListener(new ResultListener() {
            @Override
            public void onResult(String query) {
                results.add(query);
            }
        });
        // start returns 0 when the collector is running.
        assertEquals(0, collector.start());
    }

    @Test
    public void backgroundModeHandsEncodedQueryWhenDataChanges() {
        startBackground();
        cell(app, 4321, 1234);
        List<ScanResult> twelve = aps(0, 12);
        // The list is reversed, so the weakest access point comes first; the query still lists the
        // strongest, 00 at 30, first.
        java.util.Collections.reverse(twelve);
        scan(app, twelve);
        idleFor(2000);

        // One query within 2000 ms of start, carrying the cell and the scan.
        assertEquals(1, results.size());
        String query = decode(results.get(0));
        // cl is the current cell, and the clt history starts with the same cell.
        assertTrue(query, query.startsWith("&cl=460|1|4321|1234&clt=460|1|4321|1234|"));
        assertTrue(query, query.contains("&wf=00112233440" + "0;30;|001122334401;31;"));
        assertTrue(query, query.contains("|001122334409;39;&addr=all&coor=gcj02&os=android&prod=demo&im=860000000000001"));
        assertFalse("only the 10 strongest", query.contains("00112233440a"));
        // getLocationString returns the last query exactly as it was handed out, still encoded.
        assertEquals(results.get(0), collector.getLocationString());
        assertEquals("860000000000001", collector.getDeviceId());
        // There is no GPS fix yet, so hasFix is false and getLocation is null.
        assertFalse(collector.hasFix());
        assertNull(collector.getLocation());
        assertTrue(collector.getRawWifiString().contains("&wf=001122334400;30;"));

        idleFor(5000);
        // Another interval with the same cell and scan produces no new query.
        assertEquals("nothing changed", 1, results.size());
        cell(app, 4321, 5678);
        idleFor(5000);
        // A new cid is a change, so the next interval produces a query.
        assertEquals(2, results.size());

        collector.pause();
        cell(app, 99, 99);
        idleFor(10000);
        // While paused, a cell change produces nothing, even over two intervals.
        assertEquals(2, results.size());
        collector.resume();
        cell(app, 100, 100);
        idleFor(2000);
        // After resume, the change is reported within 2000 ms.
        assertEquals(3, results.size());

        collector.stop();
        cell(app, 200, 200);
        idleFor(10000);
        assertEquals(3, results.size());
        // After stop, no more queries come and the stored query string is cleared.
        assertNull(collector.getLocationString());
    }

    @Test
    public void gpsFixWithThreeSatellitesGoesIntoTheQuery() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a device that writes a comma for the decimal point
        startBackground();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.40739);
        fix.setLatitude(39.90421);
        fix.setSpeed(10);
        fix.setBearing(90);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        GnssStatus.Builder sky = new GnssStatus.Builder();
        for (int svid = 1; svid <= 4; svid++) {
            // Adds four GPS satellites; usedInFix is set for svid 1 to 3 and not for 4, so three
            // satellites are used in the fix.
            sky.addSatellite(GnssStatus.CONSTELLATION_GPS, svid, 30, 45, 90, true, true, svid != 4, false, 0, false, 0);
        }
        ((ShadowGpsLocationManager) Shadow.extract(lm)).sendSatellites(sky.build());
        // hasFix turns true once the satellite status reports three used satellites together with
        // the fix.
        assertTrue(collector.hasFix());
        idleFor(2000);
        String query = decode(results.get(0));
        // Speed 10 m/s is written as 36.0, which is 10 x 3.6; bearing 90 becomes 90.0. The numbers
        // use points although the locale uses commas.
        assertTrue(query, query.contains("&ll=116.40739|39.90421&s=36.0&d=90.0&"));
        // Puts back the default locale that was changed above.
        Locale.setDefault(locale);
    }

    @Test
    public void wifiSetCountsAsSameByOverlapAndGoesStale() {
        startBackground();
        scan(app, aps(0, 4));
        idleFor(2000);
        assertEquals(1, results.size());

        scan(app, aps(1, 4)); // 3 of 4 shared
        idleFor(5000);
        // A scan counts as the same when more than half of its access points match the cached set,
        // so no query follows.
        assertEquals(1, results.size());

        scan(app, aps(2, 4)); // 2 of 4 shared with the cached set: not more than half
        idleFor(5000);
        assertEquals(2, results.size());

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        idleFor(70000); // the scan goes stale and no data is left
        assertEquals(2, results.size());
        cell(app, 1, 1);
        idleFor(5000);
        // The new cell alone triggers a query, and that query has no &wf= because the stale scan
        // was dropped.
        assertEquals(3, results.size());
        assertFalse(decode(results.get(2)).contains("&wf="));
    }

    @Test
    public void cellHistoryKeepsThreeCellsWithDurations() {
        startBackground();
        cell(app, 1, 11);
        idleFor(4000);
        // Reporting the same cell again does not restart its timing, so cell 1/11 is counted from
        // the start.
        cell(app, 1, 11); // the same cell again keeps its start
        idleFor(3000);
        cell(app, 2, 22);
        idleFor(7000);
        // Cells 3 and 4 arrive back to back at 14 s, so cell 3 lasts 0 s.
        cell(app, 3, 33);
        cell(app, 4, 44);
        idleFor(3000); // the fix at 17 s
        String query = decode(results.get(results.size() - 1));
        // The history keeps the last three cells with their seconds: cell 2 from 7 s to 14 s is 7,
        // cell 3 is 0, and cell 4 from 14 s to the fix at 17 s is 3; cell 1 has dropped out.
        assertTrue(query, query.startsWith("&cl=460|1|4|44&clt=460|1|2|22|7;460|1|3|33|0;460|1|4|44|3;5"));
        cell(app, 0, 0); // an invalid cell clears the history
        // The scan makes the next query a change, so one is handed out and its missing &clt= can
        // be checked.
        scan(app, aps(0, 1));
        idleFor(5000);
        assertFalse(decode(results.get(results.size() - 1)).contains("&clt="));
    }

    @Test
    public void immediateModeAnswersOnce() {
        final List<String> received = new ArrayList<String>();
        collector.setMode(LocServiceMode.Immediat);
        // requestImmediate is refused before start.
        assertFalse("not started", collector.requestImmediate());
        collector.addReceiveListener(new ReceiveListener() {
            @Override
            public void onReceive(String query) {
                received.add(query);
            }
        });
        collector.start();
        cell(app, 7, 70);
        assertTrue(collector.requestImmediate());
        // While one request is outstanding, a second one is refused.
        assertFalse("one request at a time", collector.requestImmediate());
        scan(app, aps(0, 2));
        // The scan completes the request, and the answer is delivered at once, during scan's idle,
        // without advancing the clock.
        assertEquals(1, received.size());
        assertTrue(decode(received.get(0)).contains("&cl=460|1|7|70"));
        idleFor(20000);
        // After the answer, the request's timer does not send a second answer.
        assertEquals("the timer does not answer again", 1, received.size());

        assertTrue(collector.requestImmediate());
        idleFor(10000);
        assertEquals(2, received.size());
        // With no new data, the request is answered by its timer within 10000 ms, and the answer
        // is null.
        assertNull("nothing new", received.get(1));
    }

    @Test
    public void uploadStringCarriesNewWifiWithUnchangedCell() {
        startBackground();
        cell(app, 5, 50);
        scan(app, aps(0, 3));
        idleFor(2000);
        assertEquals(1, results.size());
        // buildUploadString returns null when nothing has changed since the last query.
        assertNull("nothing new", collector.buildUploadString());
        scan(app, aps(10, 3));
        String upload = collector.buildUploadString();
        assertNotNull(upload);
        // New access points under an unchanged cell give an upload that starts with &wf= and
        // leaves out the cell.
        assertTrue(decode(upload).startsWith("&wf=00112233440a;40;"));
    }
}
