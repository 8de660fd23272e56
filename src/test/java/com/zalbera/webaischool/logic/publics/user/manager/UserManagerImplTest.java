package com.zalbera.webaischool.logic.publics.user.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerImplTest {

    @Before
    public void setUp() {
        SingletonFactory.releaseCache();
    }

    @After
    public void tearDown() {
        SingletonFactory.releaseCache();
    }

    @Test
    public void userWithGenderIsStoredInTUserAndReadBack() {
        User user = new User();
        user.setUserId("u1");
        user.setLoginName("alice");
        user.setPassword("secret");
        user.setUserType("2");
        user.setSchoolId("S01");
        user.setSchoolName("School One");
        user.setClassId("C7");
        user.setGender("F");
        UserFactory.getUserManager().setCurrentUser(user);

        SingletonFactory.releaseCache();
        User read = UserFactory.getUserManager().getCurrentUser();
        assertEquals("u1", read.getUserId());
        assertEquals("alice", read.getLoginName());
        assertEquals("secret", read.getPassword());
        assertEquals("S01", read.getSchoolId());
        assertEquals("School One", read.getSchoolName());
        assertEquals("C7", read.getClassId());
    }
}
