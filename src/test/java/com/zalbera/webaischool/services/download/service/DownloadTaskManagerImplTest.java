/*
 * Checks that reDownload for a task restarts the download that the task's DownloadTaskDb row
 * names, rather than a download whose id happens to equal the task id. Two download records are
 * added: an unrelated one that takes id 1, and one for a portrait served by a local platform
 * server that takes id 2. Task 1 is then stored as finished and pointing at download 2. A callable
 * registered on the download manager records success and error events. After reDownload(1, null),
 * the first event must be success for download 2, and the unrelated file must still exist. The
 * platform server is stopped after each test.
 */
package com.zalbera.webaischool.services.download.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.dao.DownloadInfoDao;
import com.zalbera.webaischool.services.download.dao.DownloadTaskInfoDao;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadTaskDb;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadTaskManagerImplTest {

    /**
     * Set only once startPlatform has returned; tearDown skips it when null.
     */
    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void reDownloadRestartsTheTasksOwnDownload() throws Exception {
        AppTestSupport.startApp();
        // The local platform server serves the portrait that the task's own download fetches.
        server = AppTestSupport.startPlatform();
        String database = propertieConfigInfo.serviceDatabasePath.getDefaultValue();
        DownloadInfoDao downloads = DaoManagerFactory.getDaoManger(database).getDataHelper(DownloadInfoDao.class, DownloadInfo.class);
        // A download of no task comes first, so the task's row and its download have other numbers.
        File other = file("other.png");
        // This row takes id 1, the same number as the task id, so a reDownload that used the task
        // id as a download id would act on it.
        downloads.addRecrod("http://127.0.0.1:1/other.png", other.getPath(), "other.png", "4", Priority.low.getValue(), null);
        // Takes id 2; only this download can reach the server.
        int own = downloads.addRecrod(server.getBaseUrl() + "/portrait/U1001.png", file("own.png").getPath(),
                "own.png", "4", Priority.low.getValue(), null);
        DownloadTaskDb row = new DownloadTaskDb();
        row.setTaskId(1);
        row.setDownloadId(String.valueOf(own));
        // The status is stored as the string form of the enum's value.
        row.setDownloadStatus(String.valueOf(DownloadStatus.finished.getValue()));
        DaoManagerFactory.getDaoManger(database).getDataHelper(DownloadTaskInfoDao.class, DownloadTaskDb.class).insert(row);
        // Callbacks arrive on the download threads while the test thread reads the list, so a
        // copy-on-write list is used.
        final List<String> events = new CopyOnWriteArrayList<String>();
        // Registered before reDownload so that the first event cannot be missed.
        DownloadManagerFactory.getDownloadManager().addDownloadCallable(new IDownloadCallable() {
            @Override
            public void onDownloadSuccess(int downloadId) {
                events.add("finished " + downloadId);
            }

            @Override
            public void onDownloadError(int downloadId, int errorCode, String errorMsg) {
                events.add("failed " + downloadId);
            }

            @Override
            public void onDownloadStatusChanged(int downloadId, DownloadStatus status) {
            }

            @Override
            public void onDownloadInfoRemove(int downloadId) {
            }

            @Override
            public void onDownloadInfoAdd(int downloadId) {
            }

            @Override
            public void onCurrentSizeChanged(int downloadId, double downloadpercent, long speed) {
            }

            @Override
            public void onTotalLengthReceived(int downloadId, long totalLength) {
            }
        });

        DownloadManagerFactory.getDownloadTaskManager().reDownload(1, null);

        // Waits up to 20 s for any event; a failure reported first would make the next assert
        // fail.
        assertTrue(AppTestSupport.idleUntil(() -> !events.isEmpty(), 20000));
        assertEquals("finished " + own, events.get(0));
        // The unrelated download's file is left in place.
        assertTrue(other.exists());
    }

    /**
     * Writes a three-byte file into the portail directory, creating the folders if needed.
     */
    private static File file(String name) throws Exception {
        File file = new File(InternalStorageFileDirectory.portail.getValue(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }
}
