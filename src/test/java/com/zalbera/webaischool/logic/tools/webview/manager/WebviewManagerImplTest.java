/*
 * Exercises the portal page's speechRecord bridge call end to end. A recorder dialog opens, the
 * microphone is recorded to a WAV file, and the file is uploaded and assessed through the local
 * platform server. Then the page's named JavaScript callback is loaded with JSON holding
 * speechFileUrl and speechTestResult. setUp points the upload and speech-testing config values at
 * the server, turns speech licensing on, installs a steady audio source, and opens the portal page
 * and its recorder. Each test then varies one step; recordAndFinish is the shared path through the
 * record button.
 */
package com.zalbera.webaischool.logic.tools.webview.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.activity.BaseActivity;
import com.zalbera.webaischool.ui.common.window.SpeechRecorderDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import platform.PlatformServer;

/** The portal page's speechRecord: record in SpeechRecorderDialog, upload, assess, answer the page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebviewManagerImplTest {

    private PlatformServer server;
    /**
     * The portal WebView. The last URL loaded into it, read from its shadow, is how the tests see
     * what was handed to the page.
     */
    private android.webkit.WebView page;
    /**
     * The recorder dialog from the latest speechRecord call; openRecorder replaces it and its
     * record button each time.
     */
    private Dialog recorder;
    private View recordButton;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        // As the fetched app config stores it: uploads and speech testing go to the stand-in.
        AppConfigUtil appConfig = SingletonFactory.getInstance(AppConfigUtil.class);
        appConfig.setValue("dls_wan", server.getBaseUrl());
        appConfig.setValue("Testing_Address_Port", server.getBaseUrl());
        // Speech licensing is on for both pad and phone, so the record button records and assesses
        // instead of taking the switched-off path.
        appConfig.setValue("speech_lincense_onoff", "pad:1,phone:1");
        // The microphone: 100 ms reads of a steady value.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // The 100 ms sleep paces the reads, so the recording grows gradually. An
                    // interrupt ends the read with zero bytes.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Every byte is 7, so the uploaded WAV's first and last data bytes can be checked
                // against it.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });

        page = AppTestSupport.pageOf(AppTestSupport.openPortal(server));
        openRecorder();
    }

    /** The page asks for a recording: the recorder dialog opens. */
    private void openRecorder() throws Exception {
        AppTestSupport.bridgeOf(page).speechRecord("good morning teacher", "onSpeech");
        // An always-true condition with a zero limit waits for nothing; the call is only for
        // idleUntil's pass over queued work, so that the dialog shown by speechRecord can be
        // fetched next.
        AppTestSupport.idleUntil(() -> true, 0);
        recorder = ShadowDialog.getLatestDialog();
        recordButton = recorder.findViewById(R.id.record_button);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void recordedSpeechIsUploadedAssessedAndHandedToThePage() throws Exception {
        JSONObject result = recordAndFinish();

        String fileUrl = result.getString("speechFileUrl");
        assertTrue(fileUrl, fileUrl.startsWith(server.getBaseUrl() + "/files/"));
        // The assessment score must be digits only, which rules out both null and error text.
        assertTrue(result.getString("speechTestResult"), result.getString("speechTestResult").matches("\\d+"));
        assertFalse(recorder.isShowing());
        // What was uploaded is a WAV file (16 kHz, 16-bit mono) holding the microphone's samples.
        byte[] wav;
        // The file is fetched back from the server by its returned address, so the checks cover
        // what the server actually holds.
        try (InputStream in = new URL(fileUrl).openStream()) {
            wav = in.readAllBytes();
        }
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // 44 bytes is the canonical WAV header, so the rest is sample data. For example, a
        // 32044-byte file holds 32000 data bytes, one second in this format.
        int dataSize = wav.length - 44;
        assertTrue(dataSize > 0);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        assertEquals(36 + dataSize, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // Format 1 is PCM, and the next field gives one channel.
        assertEquals(1, header.getShort(20));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        // Byte rate 32000 = 16000 samples per second * 1 channel * 2 bytes. Block align 2 and 16
        // bits per sample follow from the same format.
        assertEquals(32000, header.getInt(28));
        assertEquals(2, header.getShort(32));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(dataSize, header.getInt(40));
        assertEquals(7, wav[44]);
        assertEquals(7, wav[wav.length - 1]);
    }

    @Test
    public void failedAssessmentIsShownAndThePageStillGetsTheFile() throws Exception {
        // The testing address answers nothing but "no such path".
        SingletonFactory.getInstance(AppConfigUtil.class).setValue("Testing_Address_Port", server.getBaseUrl() + "/none");

        JSONObject result = recordAndFinish();

        assertTrue(result.getString("speechFileUrl").startsWith(server.getBaseUrl() + "/files/"));
        // The page still gets its callback, with speechTestResult null, and a toast then shows the
        // testing failure.
        assertNull(result.getString("speechTestResult"));
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        Toast toast = ShadowToast.getLatestToast();
        ListView messages = (ListView) toast.getView().findViewById(R.id.list);
        // The toast text is read from the first item of the list view inside the toast.
        assertEquals(page.getContext().getString(R.string.question_speech_testing_failed), messages.getAdapter().getItem(0));
    }

    @Test
    public void aFailedUploadHandsThePageNoFileAddressNotTheLastOne() throws Exception {
        // The first recording uploads successfully and leaves an address that the second, failing
        // recording must not reuse.
        assertTrue(recordAndFinish().getString("speechFileUrl").startsWith(server.getBaseUrl() + "/files/"));
        // The upload service is gone for the next recording.
        SingletonFactory.getInstance(AppConfigUtil.class).setValue("dls_wan", server.getBaseUrl() + "/none");
        // A new recorder is opened because finishing closed the previous dialog.
        openRecorder();

        JSONObject result = recordAndFinish();

        // speechFileUrl is null rather than the first recording's address, while assessment still
        // runs and scores the speech.
        assertNull(result.getString("speechFileUrl"));
        assertTrue(result.getString("speechTestResult"), result.getString("speechTestResult").matches("\\d+"));
        assertFalse(recorder.isShowing());
    }

    @Test
    public void closingWhileRecordingAsksFirstThenStops() throws Exception {
        AppTestSupport.tap(recordButton);
        // The first tap starts recording, which the assess manager reports as running.
        assertTrue(LicenseFactory.getAssessManager().isRunning());

        AppTestSupport.tap(recorder.findViewById(R.id.record_close_button));
        Dialog question = ShadowDialog.getLatestDialog();
        assertNotSame(recorder, question);
        // The close button only asks a question: the recorder stays open and recording goes on
        // until the question is confirmed.
        assertTrue(recorder.isShowing());
        assertTrue(LicenseFactory.getAssessManager().isRunning());

        AppTestSupport.tap(question.findViewById(R.id.teacher_dialog_button_ok));
        assertTrue(AppTestSupport.idleUntil(() -> !LicenseFactory.getAssessManager().isRunning(), 20000));
        assertFalse(recorder.isShowing());
        // Confirming stops and closes without calling the page's callback, so the last loaded URL
        // is not a javascript: one.
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
    }

    @Test
    public void withSpeechTestingOffTheRecordTapEndsTheWaitAndOffersStartAgain() throws Exception {
        // Speech testing switched off by the app config ("pad:0").
        ReflectionHelpers.setField(LicenseFactory.getLicenseManager(), "onOffTyep", "0");
        // The second speechRecord opens another recorder after the switch; its record button is
        // the one tapped.
        AppTestSupport.bridgeOf(page).speechRecord("good morning teacher", "onSpeech");
        View offButton = ShadowDialog.getLatestDialog().findViewById(R.id.record_button);
        AppTestSupport.tap(offButton);
        // The tap must not leave the activity's progress dialog showing, and the button text
        // returns to the start label.
        assertFalse(((BaseActivity) page.getContext()).getProgressDialog().isShowing());
        assertEquals(page.getContext().getString(R.string.record_state_start), ((TextView) offButton).getText().toString());
        AppTestSupport.tap(offButton);
        // A second tap still leaves the button enabled, so it stays usable.
        assertTrue(offButton.isEnabled());
    }

    /** Start, record until samples are written, stop, finish; returns what the page's callback got. */
    private JSONObject recordAndFinish() throws Exception {
        // The temporary recording file is deleted first. Its growth past the 44-byte header then
        // proves that this run wrote samples.
        File recording = new File(InternalStorageFileDirectory.others.getValue(), SpeechRecorderDialog.getTempFileName());
        recording.delete();
        String before = shadowOf(page).getLastLoadedUrl();
        // Three taps follow. The first starts recording. The second stops it once samples exist.
        // The third, once the button is enabled again, finishes, which uploads, assesses and calls
        // the page.
        AppTestSupport.tap(recordButton);
        assertTrue(AppTestSupport.idleUntil(() -> recording.length() > 44, 20000));
        AppTestSupport.tap(recordButton);
        assertTrue(AppTestSupport.idleUntil(() -> recordButton.isEnabled(), 20000));
        AppTestSupport.tap(recordButton);
        // Requiring a URL different from the one loaded before stops a previous recording's
        // callback from ending the wait.
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:")
                && !shadowOf(page).getLastLoadedUrl().equals(before), 20000));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript: onSpeech({") && url.endsWith("})"));
        // The JSON is the text from just after the first opening parenthesis to just before the
        // final character, which the check above shows is the closing one.
        return JSON.parseObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
    }

}
