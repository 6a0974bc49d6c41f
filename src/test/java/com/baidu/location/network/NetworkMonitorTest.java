/*
 * Robolectric tests that start LocationService, fake a Wi-Fi connection through the connectivity
 * shadow and a broadcast, and then poll. Each poll advances the main looper by POLL_INTERVAL and
 * sleeps 200 ms so the engine's own thread can write lines to RECORDS_FILE in the service's files
 * directory. Line counts show when a cell change was recorded: only while Wi-Fi is connected and
 * NetworkMonitor is not paused. One test checks that a disconnect and quick reconnect adds no
 * second poll, and another checks that a service created again after destroy starts a new
 * collector and records again.
 */
package com.baidu.location.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.baidu.location.LocationCollectorTest;
import com.baidu.location.LocationService;
import com.baidu.location.ShadowGpsLocationManager;
import com.baidu.location.core.LocationConfig;
import com.baidu.location.engine.LocationEngine;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
// System.currentTimeMillis follows the looper's clock; GpsStatus as a device gives it to the app
@Config(instrumentedPackages = "com.baidu.location", shadows = ShadowGpsLocationManager.class)
public class NetworkMonitorTest {

    private static void wifi(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the NetworkInfo state follows the connected flag; the type is TYPE_WIFI and the
        // network is marked available in both cases.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        // Setting the active network and sending CONNECTIVITY_ACTION lets the service's receiver
        // see the change once the looper idles.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void poll() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationConfig.POLL_INTERVAL));
        Thread.sleep(200); // the engine flushes on a thread of its own
    }

    private static int pendingMessages() {
        // Counts the messages queued on the main looper, so the test can tell whether a reconnect
        // posted another poll.
        return ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
    }

    @Test
    public void servicePollsWhileWifiConnected() throws Exception {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class).create();
        LocationService service = controller.get();
        // Creating the service sets isServing and makes the service the context that
        // getServiceContext returns.
        assertTrue(LocationService.isServing);
        assertEquals(service, LocationService.getServiceContext());
        File records = new File(service.getFilesDir(), LocationEngine.RECORDS_FILE);

        poll();
        // Without a Wi-Fi connection, no poll writes the records file.
        assertFalse("Wi-Fi not connected: no poll", records.exists());

        wifi(service, true);
        // After the connect broadcast, the connection policy allows polling.
        assertTrue(ConnectionPolicy.getInstance().isAllowed());
        int pending = pendingMessages();
        wifi(service, false);
        wifi(service, true); // back within a poll interval: the pending poll goes on alone
        // The queue holds the same number of messages, so the reconnect added no second poll.
        assertEquals(pending, pendingMessages());
        poll(); // starts the collector
        LocationCollectorTest.cell(service, 10, 100);
        poll(); // collects
        poll(); // updates and flushes what was collected
        List<String> lines = Files.readAllLines(records.toPath());
        // One cell change gives exactly one record line after the three polls.
        assertEquals(1, lines.size());

        NetworkMonitor.getInstance().pause();
        LocationCollectorTest.cell(service, 10, 101);
        poll();
        poll();
        // While NetworkMonitor is paused, the new cell is not recorded.
        assertEquals(1, Files.readAllLines(records.toPath()).size());
        NetworkMonitor.getInstance().resume();
        poll();
        poll();
        // After resume, two polls add the second line.
        assertEquals(2, Files.readAllLines(records.toPath()).size());

        wifi(service, false);
        LocationCollectorTest.cell(service, 10, 102);
        poll();
        poll();
        // After Wi-Fi disconnects, cell changes are no longer recorded.
        assertEquals(2, Files.readAllLines(records.toPath()).size());

        controller.destroy();
        // Destroying the service clears isServing.
        assertFalse(LocationService.isServing);
    }

    @Test
    public void serviceStartedAgainOnConnectedWifiPollsAgain() throws Exception {
        ServiceController<LocationService> first = Robolectric.buildService(LocationService.class).create();
        wifi(first.get(), true);
        LocationCollectorTest.cell(first.get(), 20, 200);
        poll();
        poll();
        first.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // After the first service is destroyed, no registered receiver still listens for scan
            // results.
            assertFalse("the collector stopped with the service", w.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        poll(); // a while passes before the next start
        LocationService second = Robolectric.buildService(LocationService.class).create().get();
        File records = new File(second.getFilesDir(), LocationEngine.RECORDS_FILE);
        // Deleted so the line count below covers only what the second service records.
        records.delete();
        LocationCollectorTest.cell(second, 20, 201);
        poll(); // starts a new collector with this service
        poll();
        poll();
        // The second service records the new cell, which shows that polling started again without
        // a new connect broadcast.
        assertEquals(1, Files.readAllLines(records.toPath()).size());
    }
}
