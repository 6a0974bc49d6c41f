/*
 * Exercises TTSPlayer under Robolectric by driving its play, playToFile, control and parameter
 * calls and checking their return codes. Alongside those codes it checks what reached the shadow
 * AudioTrack, the broadcast intents the application sent, and the WAV files written under a
 * temporary folder. A ShadowAudioTrack listener registered in setUp and removed in tearDown counts
 * non-zero bytes written and records the sample rate, so speech is told from silence by content
 * rather than by length. Every call after setUp passes the handle that init filled, and tearDown
 * stops with the blocking flag before calling end.
 */
package com.velvalia.ejttsplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velvalia.ejtts.ITTSProgressProc;
import com.velvalia.ejtts.LongInt;
import com.velvalia.ejtts.TTSEngine;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerTest {

    /**
     * Action of the completion broadcast; completions() counts, among all intents the application
     * broadcast, those whose action equals this string exactly.
     */
    static final String COMPLETE = "com.velvalia.action.OnTTSCompleteBroadcast";
    /**
     * Mixes Chinese and English text; the play tests expect more than 10000 non-zero bytes of
     * audio from it.
     */
    static final String TEXT = "你好，前方路口请左转。Turn left ahead.";
    /**
     * Used where length must tell: playToFile expects its WAV to be over three times the size of
     * the one for a two-character text, and controlWhilePlaying needs it still playing when pause
     * is called.
     */
    static final String LONG_TEXT = "前方五百米右转进入辅路，然后沿主路继续行驶两公里，到达目的地附近。"
            + "请注意前方有测速摄像头，限速六十公里每小时，请谨慎驾驶。";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private TTSPlayer player;
    /**
     * Filled by init in setUp; its nValue is the handle passed to every later player call.
     */
    private final LongInt handle = new LongInt();
    /** Bytes of speech (not silence) that reached an AudioTrack, and the last track's rate. */
    static final AtomicLong spoken = new AtomicLong();
    static final AtomicInteger lastRate = new AtomicInteger();
    /**
     * Kept in a field so tearDown can remove the same instance that setUp added to the static
     * listener list of ShadowAudioTrack.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    lastRate.set(format.getSampleRate());
                    // Counts bytes, not samples: a 16-bit sample with one zero byte adds one, and
                    // zero-filled silence adds nothing, so the thresholds below are in non-zero
                    // bytes.
                    for (byte b : data) {
                        if (b != 0) {
                            spoken.incrementAndGet();
                        }
                    }
                }
            };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // spoken is reset for each test, but lastRate keeps the rate of the most recent write.
        spoken.set(0);
        ShadowAudioTrack.addAudioDataListener(listener);
        player = new TTSPlayer(app);
        // init answers 0 on success and stores the handle in handle.nValue.
        assertEquals(0, player.init("cn.dat", "en.dat", "dm.dat", handle));
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(listener);
        // Stopping comes first because end on a playing player answers TTS_PLAYER_ERR_PLAYING, as
        // controlWhilePlaying checks.
        player.stop(TTSPlayer.TTS_PLAYER_STOP_BLOCK, handle.nValue);
        player.end(handle.nValue);
    }

    /**
     * Reads the status through a fresh LongInt; the return code of getStatus is not checked.
     */
    private int status() {
        LongInt s = new LongInt();
        player.getStatus(s, handle.nValue);
        return (int) s.nValue;
    }

    private int completions() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (COMPLETE.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Polls every 5 ms for up to 20 s, then asserts once more, so a timeout fails with the last
     * status seen instead of hanging.
     */
    private void waitFor(int expectedStatus) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (status() != expectedStatus && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(expectedStatus, status());
    }

    @Test
    public void syncPlaySpeaksIntoAudioTrackThenCallsBack() {
        final AtomicInteger calls = new AtomicInteger();
        // In sync mode play returns only after the work is done: right after it returns, the
        // callback has run once, the track has had speech, and one completion broadcast was sent.
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        assertEquals(0, player.play(TEXT, new PlayCallBack() {
            @Override
            public void run() {
                calls.incrementAndGet();
            }
        }, handle.nValue));
        assertEquals(1, calls.get());
        assertTrue("speech reached the AudioTrack", spoken.get() > 10000);
        // 16000 Hz is the rate the track was last written at, matching the sample rate the WAV
        // headers of the default format carry.
        assertEquals(16000, lastRate.get());
        assertEquals(player.TTS_PLAYER_IDLE, status());
        assertEquals(1, completions());
    }

    @Test
    public void asyncPlayReturnsAtOnceAndBroadcastsWhenDone() throws Exception {
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_ASYNC);
        // Async play returns 0 at once with the status already PLAYING; completion is then seen
        // only through the broadcast.
        assertEquals(0, player.play(TEXT, null, handle.nValue));
        assertEquals(player.TTS_PLAYER_PLAYING, status());
        long end = System.currentTimeMillis() + 20000;
        while (completions() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(1, completions());
        assertTrue(spoken.get() > 10000);
        // Status is polled rather than read once, so the test doesn't rely on the switch to idle
        // coming before the broadcast.
        waitFor(player.TTS_PLAYER_IDLE);
    }

    @Test
    public void controlWhilePlaying() throws Exception {
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_ASYNC);
        player.play(LONG_TEXT, null, handle.nValue);
        // A second play while one is running is refused, and so is end.
        assertEquals(TTSPlayer.TTS_PLAYER_ERR_PLAYING, player.play(TEXT, null, handle.nValue));
        assertEquals(TTSPlayer.TTS_PLAYER_ERR_PLAYING, player.end(handle.nValue));

        assertEquals(0, player.pause(handle.nValue));
        assertEquals(player.TTS_PLAYER_PAUSE, status());
        // Pausing an already paused player answers TTS_PLAYER_ERR_DONOTHING rather than 0.
        assertEquals(TTSPlayer.TTS_PLAYER_ERR_DONOTHING, player.pause(handle.nValue));
        assertEquals(0, player.resume(handle.nValue));
        assertEquals(player.TTS_PLAYER_PLAYING, status());
        assertEquals(0, player.pause(handle.nValue));
        assertEquals("play while paused resumes", 0, player.play(TEXT, null, handle.nValue));
        assertEquals(player.TTS_PLAYER_PLAYING, status());

        // A blocking stop returns with the player already idle, so the status is read directly; a
        // second stop finds nothing to do.
        assertEquals(0, player.stop(TTSPlayer.TTS_PLAYER_STOP_BLOCK, handle.nValue));
        assertEquals(player.TTS_PLAYER_IDLE, status());
        assertEquals(TTSPlayer.TTS_PLAYER_ERR_DONOTHING, player.stop(TTSPlayer.TTS_PLAYER_STOP_BLOCK, handle.nValue));

        // a sync play stopped from another thread returns early
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        long start = System.currentTimeMillis();
        // The stopper waits for PLAYING, lets 100 ms of audio run, then calls stop with flag 0
        // while the sync play below still holds the main thread.
        Thread stopper = new Thread() {
            @Override
            public void run() {
                try {
                    waitFor(player.TTS_PLAYER_PLAYING);
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                player.stop(0, handle.nValue);
            }
        };
        stopper.start();
        // Even when stopped from the other thread, the sync play answers 0, and afterwards the
        // status is idle.
        assertEquals(0, player.play(LONG_TEXT + LONG_TEXT + LONG_TEXT, null, handle.nValue));
        stopper.join();
        assertTrue(System.currentTimeMillis() - start < 8000);
        assertEquals(player.TTS_PLAYER_IDLE, status());

        // The first end answers 0; a second one answers 5, the same code a never-initialised
        // player gives for end.
        assertEquals(0, player.end(handle.nValue));
        assertEquals(5, player.end(handle.nValue));
    }

    /**
     * Reads the 44-byte canonical WAV header as little-endian; readFully throws EOFException on a
     * shorter file.
     */
    static ByteBuffer header(File wav) throws Exception {
        byte[] h = new byte[44];
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.readFully(h);
        }
        return ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void playToFileWritesWavOfThatText() throws Exception {
        File shortWav = tmp.newFile("short.wav");
        File longWav = tmp.newFile("long.wav");
        assertEquals(0, player.playToFile("你好", shortWav.getPath(), handle.nValue));
        assertEquals(0, player.playToFile(LONG_TEXT, longWav.getPath(), handle.nValue));
        ByteBuffer h = header(longWav);
        assertEquals("RIFF", new String(h.array(), 0, 4, "US-ASCII"));
        // Offset 4 holds the RIFF size, file length minus 8; offset 40 holds the data size, file
        // length minus 44.
        assertEquals(longWav.length() - 8, h.getInt(4));
        assertEquals(1, h.getShort(20)); // PCM
        assertEquals(1, h.getShort(22)); // mono
        assertEquals(16000, h.getInt(24));
        // Byte rate is 16000 samples/s × 1 channel × 2 bytes = 32000.
        assertEquals(32000, h.getInt(28));
        assertEquals(16, h.getShort(34));
        assertEquals(longWav.length() - 44, h.getInt(40));
        assertTrue("the file speaks its own text", longWav.length() > 3 * shortWav.length());
        // More than 8000 data bytes means over a quarter second of audio at 32000 bytes/s.
        assertTrue(shortWav.length() > 44 + 8000);
    }

    @Test
    public void parametersChangeTheVoice() throws Exception {
        long h = handle.nValue;
        LongInt value = new LongInt();
        // The speed set is read back unchanged through getParam.
        assertEquals(0, player.setParam(TTSEngine.jtTTS_PARAM_SPEED, 20000, h));
        assertEquals(0, player.getParam(TTSEngine.jtTTS_PARAM_SPEED, value, h));
        assertEquals(20000, value.nValue);
        File fast = tmp.newFile("fast.wav");
        player.playToFile(LONG_TEXT, fast.getPath(), h);
        player.setParam(TTSEngine.jtTTS_PARAM_SPEED, 0, h);
        File normal = tmp.newFile("normal.wav");
        player.playToFile(LONG_TEXT, normal.getPath(), h);
        // Same text at speed 20000 must give less than three quarters of the bytes it gives at
        // speed 0.
        assertTrue(fast.length() < normal.length() * 3 / 4);

        // 8 kHz 8-bit is 8000 bytes/s against 32000, so the data part should be a quarter of the
        // normal one, within 2 %: 320000 normal data bytes would allow 80000 ± 6400.
        assertEquals(0, player.setParam(TTSEngine.jtTTS_PARAM_WAV_FORMAT, TTSEngine.jtTTS_FORMAT_PCM_8K8B, h));
        File low = tmp.newFile("low.wav");
        player.playToFile(LONG_TEXT, low.getPath(), h);
        assertEquals(8000, header(low).getInt(24));
        assertEquals(8, header(low).getShort(34));
        assertEquals((normal.length() - 44) / 4, low.length() - 44, (normal.length() - 44) / 50);
        // A-law is refused with jtTTS_ERR_INPUT_PARAM, and getParam shows the 8-bit PCM format
        // still set.
        assertEquals(TTSEngine.jtTTS_ERR_INPUT_PARAM,
                player.setParam(TTSEngine.jtTTS_PARAM_WAV_FORMAT, TTSEngine.jtTTS_FORMAT_ALAW_8K, h));
        player.getParam(TTSEngine.jtTTS_PARAM_WAV_FORMAT, value, h);
        assertEquals(TTSEngine.jtTTS_FORMAT_PCM_8K8B, value.nValue);
        // Restores the 16-bit format so the files below compare with normal.wav.
        player.setParam(TTSEngine.jtTTS_PARAM_WAV_FORMAT, TTSEngine.jtTTS_FORMAT_PCM_16K16B, h);

        // Language 3 is accepted and changes the output; 0 is refused; 1 is set back afterwards.
        assertEquals(0, player.setParam(TTSEngine.jtTTS_PARAM_LANGUAGE, 3, h));
        File cantonese = tmp.newFile("yue.wav");
        player.playToFile(LONG_TEXT, cantonese.getPath(), h);
        assertFalse(Files.readAllBytes(cantonese.toPath()).equals(Files.readAllBytes(normal.toPath())));
        assertNotEquals(cantonese.length(), normal.length());
        assertEquals(TTSEngine.jtTTS_ERR_INPUT_PARAM, player.setParam(TTSEngine.jtTTS_PARAM_LANGUAGE, 0, h));
        player.setParam(TTSEngine.jtTTS_PARAM_LANGUAGE, 1, h);

        // A missing background file answers jtTTS_ERR_OPEN_FILE.
        assertEquals(TTSEngine.jtTTS_ERR_OPEN_FILE, player.setBackAudio(tmp.getRoot() + "/none.wav", h));
        File quiet = tmp.newFile("quiet.wav");
        // Volume -32768 gives quiet.wav; normal.wav is then set as background for mixed.wav.
        player.setParam(TTSEngine.jtTTS_PARAM_VOLUME, -32768, h);
        player.playToFile(TEXT, quiet.getPath(), h);
        assertEquals(0, player.setBackAudio(normal.getPath(), h));
        File mixed = tmp.newFile("mixed.wav");
        player.playToFile(TEXT, mixed.getPath(), h);
        // Within 1 % of quiet.wav's length, so the background doesn't lengthen the output.
        assertEquals(quiet.length(), mixed.length(), quiet.length() / 100);
        // The +1 keeps the bound above zero when quiet.wav's samples sum to 0.
        assertTrue("background audio under the muted speech", energy(mixed) > 100 * (energy(quiet) + 1));
        // An empty path is accepted with 0.
        assertEquals(0, player.setBackAudio("", h));

        player.setParam(TTSEngine.jtTTS_PARAM_VOLUME, 0, h);
        final StringBuilder progress = new StringBuilder();
        // The callback records each begin offset; for "one two three" the words start at
        // characters 0, 4 and 8, giving the "0,4,8," prefix.
        assertEquals(0, player.setProgressCB(new ITTSProgressProc() {
            @Override
            public int callBackProc(long begin, long len) {
                progress.append(begin).append(',');
                return 0;
            }
        }, h));
        // Called with false before the play and true after it.
        player.changeTTSPlayerVolume(false);
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        player.play("one two three", null, h);
        assertTrue(progress.toString(), progress.toString().startsWith("0,4,8,"));
        player.changeTTSPlayerVolume(true);
    }

    /**
     * Sums absolute signed 16-bit little-endian samples after the header; the i + 1 bound skips a
     * trailing odd byte, and the result is meaningful only for 16-bit files.
     */
    static long energy(File wav) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0;
        for (int i = 44; i + 1 < b.limit(); i += 2) {
            sum += Math.abs(b.getShort(i));
        }
        return sum;
    }

    @Test
    public void callsBeforeInitAndNullTextAreRefused() {
        TTSPlayer fresh = new TTSPlayer(app);
        // A player never initialised answers 5 to setProgressCB and end.
        assertEquals(5, fresh.setProgressCB(null, 0));
        assertEquals(5, fresh.end(0));
        // Null text makes playToFile answer 3.
        assertEquals(3, player.playToFile(null, tmp.getRoot() + "/x.wav", handle.nValue));
        // Saves the minimum buffer size so it can be restored after the device is made to refuse
        // the format.
        int size = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // With getMinBufferSize answering ERROR_BAD_VALUE, sync play answers
        // TTS_PLAYER_ERR_AUDIO_DEVICE.
        ShadowAudioTrack.setMinBufferSize(AudioTrack.ERROR_BAD_VALUE); // a device without the format
        player.setPlayMode(TTSPlayer.TTS_PLAYER_PLAY_SYNC);
        assertEquals(TTSPlayer.TTS_PLAYER_ERR_AUDIO_DEVICE, player.play(TEXT, null, handle.nValue));
        ShadowAudioTrack.setMinBufferSize(size);
    }
}
