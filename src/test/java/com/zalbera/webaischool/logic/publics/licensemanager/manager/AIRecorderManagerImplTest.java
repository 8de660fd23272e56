package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIRecorderManagerImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsAWavFileAndStopEndsInOnStopped() throws Exception {
        // A microphone that gives 0x01 bytes at a slow pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 1);
                return sizeInBytes;
            }
        });
        File wav = new File(tmp.getRoot(), "speech/recorderTempFile.wav");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final AtomicInteger dataBytes = new AtomicInteger();
        AIRecorderManagerImpl recorder = new AIRecorderManagerImpl();

        recorder.start(wav.getPath(), new AIRecorderManagerImpl.RecorderCallback() {
            @Override
            public void onStarted() {
                started.countDown();
            }

            @Override
            public void onData(byte[] data, int size) {
                dataBytes.addAndGet(size);
            }

            @Override
            public void onStopped() {
                stopped.countDown();
            }
        });
        assertTrue(recorder.isRunning());
        assertTrue(started.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        recorder.stop();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertFalse(recorder.isRunning());

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = bytes.length - 44;
        assertTrue(dataSize > 0);
        assertEquals(dataBytes.get(), dataSize);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(36 + dataSize, b.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        assertEquals(32000, b.getInt(28));
        assertEquals(2, b.getShort(32));
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        assertEquals(dataSize, b.getInt(40));
        assertEquals(1, bytes[44]);
    }
}
