/*
 * Checks that CommandUtil.command returns true within 20 seconds for a command that writes a long
 * run of lines to both stdout and stderr.
 */
package com.zalbera.service.command;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandUtilTest {

    @Test
    public void rootCommandWithLongOutputFinishes() throws Exception {
        // su opens a root shell without asking for a password: the tests run as root, as CI's apt-get needs.
        FutureTask<Boolean> run = new FutureTask<>(() -> CommandUtil.command("seq 1 100000; seq 1 100000 >&2"));
        // Runs the command on its own thread through a FutureTask, so a hang fails the test at the
        // timeout instead of blocking the run.
        new Thread(run).start();
        // get throws TimeoutException after 20 seconds, which fails the test.
        assertTrue(run.get(20, TimeUnit.SECONDS));
    }
}
