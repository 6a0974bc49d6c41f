package com.example.components;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Starts ExampleActivity under Robolectric, the host here, and prints what happened:
 * the bytes of speech that reached the AudioTrack, then the library's calls in order.
 * Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        // This sums the lengths of every buffer written to any AudioTrack.
        final AtomicLong speechBytes = new AtomicLong();
        // The listener is registered before the activity is built, so speech played during
        // onCreate is counted.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                speechBytes.addAndGet(data.length);
            }
        });
        // setup() runs create, start and resume, so onCreate and onResume have both run on return.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // This runs main-looper work scheduled within the next 5 seconds of simulated time. Later
        // callbacks are not recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // guidance and panorama answers
        // The instance is taken before teardown. Its events list can still be read after destroy.
        ExampleActivity activity = controller.get();
        controller.pause().stop().destroy();

        System.out.println("== example: what the library did ==");
        System.out.println("speech bytes that reached the AudioTrack: " + speechBytes.get());
        for (String event : activity.events) {
            System.out.println("  " + event);
        }
    }
}
