package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ILicenseManager;
import com.zalbera.webaischool.logic.publics.licensemanager.vo.LicenseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerImplTest {

    @Before
    public void setUp() {
        SingletonFactory.releaseCache();
    }

    @After
    public void tearDown() {
        SingletonFactory.releaseCache();
    }

    @Test
    public void factoryGivesTheSingletonInstances() {
        assertSame(SingletonFactory.getInstance(LicenseManagerImpl.class), LicenseFactory.getLicenseManager());
        assertSame(SingletonFactory.getInstance(AssessManagerImpl.class), LicenseFactory.getAssessManager());
    }

    @Test
    public void onlyTheNewestLicenseIsKeptAndOnlyAGrantedOneCounts() {
        ILicenseManager manager = LicenseFactory.getLicenseManager();
        manager.saveLicenseInfo(null, null);
        LicenseInfo empty = manager.queryLicenseInfo();
        assertNull(empty.getResult());
        assertFalse(manager.isAiSpeechCanUsed());

        manager.saveLicenseInfo("0", "SEQ-1");
        assertFalse(manager.isAiSpeechCanUsed());

        manager.saveLicenseInfo("1", "SEQ-2");
        LicenseInfo info = manager.queryLicenseInfo();
        assertEquals("1", info.getResult());
        assertEquals("SEQ-2", info.getLicenceSeq());
        assertTrue(manager.isAiSpeechCanUsed());
    }
}
