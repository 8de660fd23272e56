/*
 * Checks DownloadInfoDao against a SQLite file in a fresh temporary folder. Each test writes
 * through the DAO that setUp gets from DaoManagerFactory, then reads back through reopen(), a
 * separate DaoManager on the same path. The tests cover the ids given to new rows, the defaults an
 * added record gets, lookup by URL and path together, an update of a single column, and the
 * refusal of a second row for a file path already in use.
 */
package com.zalbera.webaischool.services.download.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.base.DaoManager;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.Priority;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadInfoDaoTest {

    /**
     * Only compared as a string; no test here fetches it.
     */
    private static final String URL = "http://127.0.0.1/a.zip";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dbPath;
    private String filePath;
    private DownloadInfoDao dao;

    @Before
    public void setUp() {
        // The database lives under the per-test temporary root, so every test starts on an empty
        // table and ids begin again at 1.
        dbPath = new File(tmp.getRoot(), "data/database/service.db").getPath();
        filePath = new File(tmp.getRoot(), "a.zip").getPath();
        // All writes in this class go through this DAO; every read goes through reopen().
        dao = DaoManagerFactory.getDaoManger(dbPath).getDataHelper(DownloadInfoDao.class, DownloadInfo.class);
    }

    /** A DAO on a second connection has an empty cache, so its finds read the file. */
    private DownloadInfoDao reopen() {
        return new DaoManager(dbPath).getDataHelper(DownloadInfoDao.class, DownloadInfo.class);
    }

    @Test
    public void addedRecordIsFoundByUrlAndPathInTheFile() {
        // addRecrod returns the new row's id, which is 1 on the empty table.
        int id = dao.addRecrod(URL, filePath, "a", "4", Priority.middle.getValue(), null);

        assertEquals(1, id);
        DownloadInfo row = reopen().findRecord(URL, filePath);
        assertEquals(Integer.valueOf(1), row.getId());
        // A freshly added record starts in waitting status with a total length of 0 and keeps the
        // priority it was given.
        assertEquals(Integer.valueOf(DownloadStatus.waitting.getValue()), row.getStatus());
        assertEquals(Long.valueOf(0), row.getTotalLen());
        assertEquals(Integer.valueOf(Priority.middle.getValue()), row.getPriority());
        // The lookup needs both the URL and the path to match, so the same URL with another path
        // gives null.
        assertNull(reopen().findRecord(URL, filePath + ".other"));
        // A different file path is accepted and takes the next id, 2.
        assertEquals(2, dao.addRecrod(URL, filePath + ".b", "b", "4", Priority.low.getValue(), null));
    }

    @Test
    public void updateWritesOnlyTheGivenField() {
        int id = dao.addRecrod(URL, filePath, "a", "4", Priority.middle.getValue(), null);

        // Only currentLen is meant to change; the asserts below check that the URL and status
        // written by addRecrod are still there.
        dao.updateCurrentLen(id, 512L);

        DownloadInfo row = reopen().findRecordById(id);
        assertEquals(Long.valueOf(512), row.getCurrentLen());
        assertEquals(URL, row.getUrl());
        assertEquals(Integer.valueOf(DownloadStatus.waitting.getValue()), row.getStatus());
    }

    @Test
    public void uniqueFilePathRefusesSecondRecord() {
        dao.addRecrod(URL, filePath, "a", "4", Priority.middle.getValue(), null);
        DownloadInfo second = new DownloadInfo();
        second.setId(9);
        second.setUrl("http://127.0.0.1/other.zip");
        second.setFilePath(filePath);

        // The row shares filePath with the first record, so the insert is refused with -1 even
        // though its URL and its explicit id 9 are new.
        assertEquals(Long.valueOf(-1), dao.insert(second));
        // findRecord with only a path returns a list, and it holds just the first row.
        assertEquals(1, reopen().findRecord(filePath).size());
        // The stored row still has the first URL, so the refused insert did not overwrite it.
        assertEquals(URL, reopen().getAllDownInfos().get(0).getUrl());
    }
}
