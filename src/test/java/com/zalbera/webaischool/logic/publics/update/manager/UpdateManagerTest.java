/*
 * Drives the portal page's checkUpdata bridge call against the local platform server and checks
 * both outcomes. When a newer version is offered, it is downloaded in full through the update
 * dialog but not installed. When the version equals the app's own, only a "no update" toast
 * appears. setUp must run in order: start the app, start the server, fetch the app config from it,
 * then open the portal and take its page's bridge, because the bridge's calls read that config.
 * Results are observed through Robolectric shadows of dialogs, toasts, logs and started
 * activities.
 */
package com.zalbera.webaischool.logic.publics.update.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.interfaces.IOdpUICallback;
import com.zalbera.webaischool.logic.publics.update.vo.UpdateConstant;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.ui.login.view.UpdataDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** The portal's update check, through the page's bridge, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateManagerTest {

    private PlatformServer server;
    /**
     * The page's bridge object; both tests call checkUpdata on it as the page's script would.
     */
    private IOdpUICallback bridge;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.fetchAppConfig(server);
        bridge = AppTestSupport.bridgeOf(AppTestSupport.pageOf(AppTestSupport.openPortal(server)));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void newerVersionIsDownloadedAndItsUnverifiablePackageIsNotInstalled() throws Exception {
        bridge.checkUpdata();
        // The wait needs a showing UpdataDialog, not just any dialog, so an unrelated dialog
        // cannot end it early.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();

        AppTestSupport.tap(dialog.findViewById(R.id.chinesedictation_update_btn));
        // A finished download goes to startUpdate, and the dialog closes after it.
        waitFor(() -> !dialog.isShowing());
        // A closed dialog alone does not prove the download ended well. The full progress bar and
        // the file checks below do.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.chinesedictation_progressbar)).getProgress());

        File apk = new File(UpdateConstant.UPDATE_APK);
        // The download manager must hold exactly one record for the target path, and the saved
        // file must match the served package byte for byte.
        assertEquals(1, DownloadManagerFactory.getDownloadManager().findDownloadInfo(apk.getPath()).size());
        assertArrayEquals(Files.readAllBytes(new File("stubs/platform/update-package.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // startUpdate's package-and-signature check refuses it (Robolectric reads no signature from an
        // archive), and no installer is started.
        assertTrue(refusedByStartUpdate());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionOnThePlatformShowsNoUpdate() throws Exception {
        // Setting the server's offered version to this app's own versionName, read from the
        // package manager, is what leaves nothing newer to offer.
        server.setUpgradeVersion(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName);

        bridge.checkUpdata();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.system_update_none), firstToastMessage());
        // When the versions match, the toast alone answers and no UpdataDialog may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdataDialog);
    }

    private static boolean refusedByStartUpdate() {
        // The refusal is read from the log lines tagged UpdateManager. Any line containing the
        // mismatch text counts; if none does, the result is false.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateManager")) {
            if (item.msg.contains("does not match installed app")) {
                return true;
            }
        }
        return false;
    }

    private static String firstToastMessage() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast text is the first item of the list with id R.id.list inside the toast's view,
        // so this depends on that layout. String.valueOf turns a null item into the text "null"
        // instead of throwing.
        return String.valueOf(((ListView) toast.getView().findViewById(R.id.list)).getAdapter().getItem(0));
    }


    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Fails with "timed out" when idleUntil reports the condition still unmet after its 20000
        // ms limit.
        assertTrue("timed out", AppTestSupport.idleUntil(condition, 20000));
    }
}
