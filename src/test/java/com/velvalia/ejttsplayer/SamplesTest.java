/*
 * Runs the speech sample classes after creating the demo text file and the PCM output's
 * directories, and removes whatever setup created. A listener on Robolectric's audio track adds up
 * the bytes written and keeps the last sample rate. This lets the tests compare 8 kHz playback
 * with 16 kHz playback, check that two synthesis samples append equal amounts to the PCM file, and
 * check that AudioWriter fills an AudioBuffer.
 */
package com.velvalia.ejttsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velvalia.ejtts.LongInt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The sample classes use a device's fixed paths: the test makes them as a device has them and
 * removes what it made.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplesTest {

    private static final File TEXT = new File("/data/TTSDemo.txt");
    private static final File PCM = new File("/sdcard/TTSDemo.pcm");
    /**
     * Each missing file or directory is inserted at the front, so ancestors come first and
     * teardown deletes in reverse order, children before parents.
     */
    private final List<File> made = new ArrayList<File>();
    private final AtomicLong written = new AtomicLong();
    private final AtomicInteger rate = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    written.addAndGet(data.length);
                    rate.set(format.getSampleRate());
                }
            };

    private void make(File file) throws Exception {
        // Walks up from the file to its first existing ancestor and records each missing level;
        // mkdirs then creates the directories but not the file itself.
        for (File f = file; f != null && !f.exists(); f = f.getParentFile()) {
            made.add(0, f);
        }
        file.getParentFile().mkdirs();
    }

    @Before
    public void setUp() throws Exception {
        make(TEXT);
        make(PCM);
        // Teardown deletes both files unconditionally, so this check makes sure neither existed
        // before the test.
        assertTrue("the sample paths exist only in this test", !TEXT.exists() && !PCM.exists());
        Files.write(TEXT.toPath(), "前方路口左转，然后直行三百米。".getBytes(StandardCharsets.UTF_8));
        // The listener is registered on the shadow class's static state, so teardown removes it;
        // otherwise it would keep counting in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
        TEXT.delete();
        PCM.delete();
    }

    @Test
    public void playToDeviceSpeaksTheDemoTextAt8kHz() throws Exception {
        new PlayToDevice().speak();
        assertEquals(8000, rate.get());
        // getAndSet resets the count, so the second total holds only the player's bytes.
        long at8k = written.getAndSet(0);
        TTSPlayer player = new TTSPlayer(RuntimeEnvironment.getApplication());
        LongInt handle = new LongInt();
        // init stores a value in handle, which play and end then take.
        player.init("cn.dat", "en.dat", "dm.dat", handle);
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        player.play(new String(Files.readAllBytes(TEXT.toPath()), StandardCharsets.UTF_8), null, handle.nValue);
        player.end(handle.nValue);
        assertEquals(16000, rate.get());
        // Half the sample rate gives half the bytes for the same text, within 5%.
        assertEquals("8 kHz speech: half the bytes of 16 kHz", 0.5, (double) at8k / written.get(), 0.05);
    }

    @Test
    public void synthesizeSamplesAppendBuiltInTextToPcmFile() {
        // Reset to 0 before each sample so both runs start from the same static state.
        InputText.nCount = 0;
        new Synthesize().Speak();
        long once = PCM.length();
        assertTrue(once > 20000);
        InputText.nCount = 0;
        new SynthesizeText().Speek();
        // The second sample appends to the same PCM file, so its length doubles, within 1%.
        assertEquals(2 * once, PCM.length(), once / 100);
    }

    @Test
    public void audioWriterSynthesizesDemoTextIntoItsBuffer() {
        AudioBuffer buffer = new AudioBuffer();
        // The 4 << 20 = 4 MiB buffer leaves room for all of the synthesized audio. run() is called
        // on this thread with no reader, so a full buffer would block it.
        buffer.create(4 << 20);
        buffer.open();
        AudioWriter writer = new AudioWriter(buffer);
        writer.create();
        writer.run();
        writer.destroy();
        assertTrue(buffer.getActualSize() > 20000);
        // Opening the directory path in place of a file is expected to return non-zero.
        assertNotEquals("a text file that cannot be opened", 0, new InputFile().open(TEXT.getParent()));
    }
}
