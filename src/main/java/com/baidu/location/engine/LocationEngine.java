package com.baidu.location.engine;

import android.content.Context;

import com.baidu.location.LocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the collector collects: update takes the newly collected records in, with the time
 * they were taken in, and flush appends them to the service's file {@link #RECORDS_FILE}.
 */
public class LocationEngine {

    public static final String RECORDS_FILE = "location_records.txt";

    private static final LocationEngine instance = new LocationEngine();

    private final List<String> collected = new ArrayList<String>();
    private final List<String> records = new ArrayList<String>();

    public static LocationEngine getInstance() {
        return instance;
    }

    /** Ready once there is a service to keep the records in. */
    public boolean isReady() {
        return LocationService.getServiceContext() != null;
    }

    /**
     * Records wait here until update() stamps them, so nothing reaches the file unstamped.
     */
    public synchronized void collected(String record) {
        collected.add(record);
    }

    public synchronized void update() {
        // One time for the whole batch: each line becomes "<ms>\t<record>", e.g. "1000\tabc" for
        // record abc at 1000 ms.
        long now = System.currentTimeMillis();
        for (String record : collected) {
            records.add(now + "\t" + record);
        }
        collected.clear();
    }

    public synchronized void flush() {
        Context context = LocationService.getServiceContext();
        // Without a service context the records stay and wait for a later flush.
        if (context == null || records.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String record : records) {
            sb.append(record).append('\n');
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), RECORDS_FILE), true)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Cleared only after the write returns; an IOException keeps every record for the next
            // flush, which appends to the same file.
            records.clear();
        } catch (IOException e) {
            // kept for the next flush
        }
    }
}
