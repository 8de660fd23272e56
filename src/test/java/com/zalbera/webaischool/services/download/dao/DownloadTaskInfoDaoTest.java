/*
 * Checks DownloadTaskInfoDao on a new database whose table is built from DownloadTaskDb's fields.
 * Three rows are inserted, then the max task id, a filtered count, a bulk status update by
 * download id, the error list and a lookup by task id are checked against them.
 */
package com.zalbera.webaischool.services.download.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.webaischool.services.download.entity.DownloadTaskDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTaskInfoDaoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a row from its three fields; null leaves a field unset, and queryCount then does not
     * filter on it.
     */
    private static DownloadTaskDb row(Integer taskId, String downloadId, String status) {
        DownloadTaskDb row = new DownloadTaskDb();
        row.setTaskId(taskId);
        row.setDownloadId(downloadId);
        row.setDownloadStatus(status);
        return row;
    }

    /** The table comes from the entity's fields, since this DAO writes no createTable. */
    @Test
    public void generatedTableServesTheTaskQueries() {
        DownloadTaskInfoDao dao = DaoManagerFactory.getDaoManger(new File(tmp.getRoot(), "service.db").getPath())
                .getDataHelper(DownloadTaskInfoDao.class, DownloadTaskDb.class);
        // On an empty table the max task id is 0, not null.
        assertEquals(Integer.valueOf(0), dao.getMaxTaskId());

        // insert returns the row id, 1 for the first row.
        assertEquals(Long.valueOf(1), dao.insert(row(9, "7", "4")));
        dao.insert(row(10, "8", "5"));
        dao.insert(row(10, "7", "4"));

        assertEquals(Integer.valueOf(10), dao.getMaxTaskId());
        // Only downloadId "7" is set, and two of the three rows carry it.
        assertEquals(Long.valueOf(2), dao.queryCount(row(null, "7", null)));
        // update(downloadId, status) changes the status of every row with that download id and
        // returns 2 here.
        assertEquals(2, dao.update("7", "5"));
        // None of the rows as they now stand is in the download error list.
        assertEquals(0, dao.queryByDownloadErrorList().size());
        // Task 10 has two rows, for downloads "8" and "7".
        assertEquals(2, dao.queryByTaskId(10).size());
    }
}
