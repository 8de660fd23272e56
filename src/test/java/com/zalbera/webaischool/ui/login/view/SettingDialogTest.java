/*
 * Robolectric tests of the settings dialog. setUp starts the app and a local platform server,
 * fetches the app config from it, and shows the dialog over a bare activity.
 * downloadCancelAndCheckAgain brings an update to the point where continue and redownload are
 * offered; two tests then push the file time back to tell whether the file was rewritten. The
 * other tests cover the version and address fields, an update with no network, and a confirmed
 * logout. During logout a SecurityManager turns System.exit into an exception, so the deleted
 * files can be checked.
 */
package com.zalbera.webaischool.ui.login.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.update.vo.UpdateConstant;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import platform.PlatformServer;

/** The settings dialog as the code means it to be shown: update check, download, continue, logout. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingDialogTest {

    private PlatformServer server;
    private SettingDialog dialog;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        // The config is fetched before the dialog is built, so the dialog finds the server's
        // address already configured.
        AppTestSupport.fetchAppConfig(server);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new SettingDialog(activity);
        dialog.show();
        // Idles once, so work the dialog posts on show has run before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Guarded because a setUp that fails early leaves server unset.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void continueAfterCancelPicksUpTheDownloadAlreadyMade() throws Exception {
        File apk = downloadCancelAndCheckAgain();
        // The file time is set a minute back so that any rewrite shows up as a changed
        // lastModified. The assert catches a file system that refuses the change.
        long madeAt = apk.lastModified() - 60000;
        assertTrue(apk.setLastModified(madeAt));

        tap(R.id.chinesedictation_continue_download_btn);
        assertTrue(AppTestSupport.idleUntil(() -> progress().getProgress() == 100, 20000));
        // The bytes already there were kept: the file is whole and was not written again.
        assertArrayEquals(packageBytes(), Files.readAllBytes(apk.toPath()));
        // An unchanged time shows that continuing left the existing bytes in place.
        assertEquals(madeAt, apk.lastModified());
    }

    @Test
    public void redownloadAfterCancelFetchesThePackageAgain() throws Exception {
        File apk = downloadCancelAndCheckAgain();
        long madeAt = apk.lastModified() - 60000;
        assertTrue(apk.setLastModified(madeAt));

        tap(R.id.chinesedictation_redownload_btn);
        // Both conditions are waited for: full progress, and a new file time that shows the
        // package was written again.
        assertTrue(AppTestSupport.idleUntil(() -> progress().getProgress() == 100 && apk.lastModified() != madeAt, 20000));
        assertArrayEquals(packageBytes(), Files.readAllBytes(apk.toPath()));
        // After a redownload the cancel button is offered again.
        assertEquals(View.VISIBLE, view(R.id.chinesedictation_cancel_update_btn).getVisibility());
    }

    /** Update, then cancel; the next update check finds the download's record and offers continue or redownload. */
    private File downloadCancelAndCheckAgain() throws Exception {
        File apk = new File(UpdateConstant.UPDATE_APK);
        int size = packageBytes().length;
        tap(R.id.chinesedictation_update_btn);
        // The download is over once the update's listener has heard its end and detached itself.
        assertTrue(AppTestSupport.idleUntil(() -> apk.length() == size && ((List<?>) ReflectionHelpers.getField(
                DownloadManagerFactory.getDownloadManager(), "listeners")).isEmpty(), 20000));
        // Cancel comes after the download has ended; the update button returns.
        tap(R.id.chinesedictation_cancel_update_btn);
        assertEquals(View.VISIBLE, view(R.id.chinesedictation_update_btn).getVisibility());
        // With the update given up, the user may change portal or log out again.
        assertTrue(view(R.id.chinesedictation_change_portal_btn).isEnabled());
        assertTrue(view(R.id.chinesedictation_logout_btn).isEnabled());

        tap(R.id.chinesedictation_update_btn);
        // The second check finds the earlier download's record. It shows continue and redownload
        // instead of downloading, with progress at 0.
        assertTrue(AppTestSupport.idleUntil(() -> view(R.id.chinesedictation_continue_download_btn).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, view(R.id.chinesedictation_redownload_btn).getVisibility());
        assertEquals(0, progress().getProgress());
        return apk;
    }

    private static byte[] packageBytes() throws Exception {
        // The path is relative to the working directory of the test run. The downloaded file must
        // match these bytes.
        return Files.readAllBytes(new File("stubs/platform/update-package.apk").toPath());
    }

    private ProgressBar progress() {
        return (ProgressBar) view(R.id.chinesedictation_progressbar);
    }

    @Test
    public void dialogShowsTheVersionAndItsPortalButtonStoresTheTypedSchoolAddress() throws Exception {
        // The version text is the shared label string followed by the version name, 1.0.0 here.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_current_version) + "1.0.0",
                ((TextView) view(R.id.chinesedictation_version_tv)).getText().toString());
        assertEquals(server.getBaseUrl(), ((EditText) view(R.id.chinesedictation_ip_edit)).getText().toString());
        ((EditText) view(R.id.chinesedictation_ip_edit)).setText(" " + server.getBaseUrl() + "/school ");
        // The address typed with spaces around it is stored trimmed, under the school list key.
        tap(R.id.chinesedictation_change_portal_btn);

        assertEquals(server.getBaseUrl() + "/school",
                SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.maischool_url));
    }

    @Test
    public void updateWithoutNetworkSaysSoAndChecksNothing() throws Exception {
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(R.id.chinesedictation_update_btn);

        Toast toast = ShadowToast.getLatestToast();
        ListAdapter shown = ((ListView) toast.getView().findViewById(R.id.list)).getAdapter();
        // The last item of the toast's list is read, so earlier messages in the same list do not
        // matter.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.system_update_no_net),
                shown.getItem(shown.getCount() - 1));
        assertEquals(View.VISIBLE, view(R.id.chinesedictation_update_btn).getVisibility());
        // No download file was created.
        assertFalse(new File(UpdateConstant.UPDATE_APK).exists());
    }

    @Test
    public void confirmedLogoutRemovesTheSavedUserAndDataFoldersAndEndsTheProcess() throws Exception {
        AppTestSupport.saveUser("U1001", "alice", "alice123");
        File userDb = new File(propertieConfigInfo.userDatabasePath.getDefaultValue());
        assertTrue(userDb.exists());

        tap(R.id.chinesedictation_logout_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Logout ends the process through System.exit. The manager installed below turns that into
        // an ExitCalled exception, and its empty checkPermission allows everything else. The
        // previous manager is restored in finally so later tests are unaffected.
        SecurityManager before = System.getSecurityManager();
        Integer exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            // The exit may come from the click or from work posted to the looper, so both calls
            // sit inside the try.
            confirm.findViewById(R.id.teacher_dialog_button_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ExitCalled e) {
            exitStatus = e.status;
        } finally {
            System.setSecurityManager(before);
        }

        // exitStatus stays null if exit was never called, which fails this check.
        assertEquals(Integer.valueOf(0), exitStatus);
        // The files are checked after the exit was stopped, so only deletions done before the exit
        // call count.
        assertFalse(userDb.exists());
        assertFalse(new File(InternalStorageFileDirectory.webaischool.getValue()).exists());
        assertFalse(new File(propertieConfigInfo.sysConfigFilePath.getDefaultValue()).exists());
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private void tap(int id) {
        AppTestSupport.tap(view(id));
    }

    /**
     * A SecurityException subclass, the type checkExit is declared to throw, that carries the
     * status passed to System.exit.
     */
    private static final class ExitCalled extends SecurityException {
        private static final long serialVersionUID = 1L;
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }
}
