/*
 * Checks that the download manager will not take over a file that an existing download record
 * already owns. The test writes a three-byte file into the portail directory and records a first
 * download for that path directly in the service database. It then asks the manager to download a
 * different URL to the same path. The answer must be the owner's id, and the file's bytes must be
 * unchanged.
 */
package com.zalbera.webaischool.services.download.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.download.DownloadManagerFactory;
import com.zalbera.webaischool.services.download.dao.DownloadInfoDao;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadManagerImplTest {

    @Test
    public void aFileAnotherDownloadOwnsIsRefusedAndKept() throws Exception {
        AppTestSupport.startApp();
        // A real file on disk, so the check below can show whether anything overwrote it.
        File file = new File(InternalStorageFileDirectory.portail.getValue(), "owned.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // The owning record is written straight through the DAO on the service database's default
        // path, without going through the manager.
        int owner = DaoManagerFactory.getDaoManger(propertieConfigInfo.serviceDatabasePath.getDefaultValue())
                .getDataHelper(DownloadInfoDao.class, DownloadInfo.class)
                .addRecrod("http://127.0.0.1:1/first.png", file.getPath(), "owned.png", "4", Priority.low.getValue(), null);

        // Same path and file name as the owner but a different URL.
        int answer = DownloadManagerFactory.getDownloadManager()
                .download("http://127.0.0.1:1/second.png", file.getPath(), "owned.png", "4", Priority.low, null);

        // The manager answers with the existing owner's id and creates no new download.
        assertEquals(owner, answer);
        // The original three bytes are intact, so no transfer wrote to the file.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
    }
}
