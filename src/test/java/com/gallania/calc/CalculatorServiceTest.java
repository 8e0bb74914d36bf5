/*
 * Robolectric tests for the licence check that the main screen starts in the background. Each test
 * points the licence-server preference either at a stub server run as a separate Java process or
 * at a closed local port. It then starts the service and waits for its worker thread to finish.
 * The tests then read the registered flag and LiHelper's validation time.
 */
package com.gallania.calc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallania.calc.utils.LiHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorServiceTest {

    /**
     * Robolectric provides this application object, and the preferences written through it are the
     * ones the service reads.
     */
    private final CalcMemSingleton app = (CalcMemSingleton) RuntimeEnvironment.getApplication();
    private Process licenceServer;

    @After
    public void stopServer() {
        // Null in the test that never starts the stub, so the process is destroyed only when one
        // exists.
        if (licenceServer != null) {
            licenceServer.destroy();
        }
    }

    /** Starts stubs/licence-server as the README does and returns its address. */
    private String startLicenceServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the stub as a single-file Java program with port 0, so it listens on a free port.
        // Its output and errors share one stream.
        licenceServer = new ProcessBuilder(java, "stubs/licence-server/LicenceServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(licenceServer.getInputStream())).readLine();
        // Takes everything after the last space of the stub's first output line as the port.
        return "http://localhost:" + line.substring(line.lastIndexOf(' ') + 1);
    }

    /** Starts the service as the main screen does and waits for its check to end. */
    private void runService() throws Exception {
        // The intent is taken from the activity's real start, so the service is run with exactly
        // what onCreate sent.
        Intent started = shadowOf(Robolectric.buildActivity(CalcMainActivity.class).setup().get().getApplication())
                .getNextStartedService();
        Robolectric.buildService(CalculatorService.class, started).create().startCommand(0, 1);
        // The check runs on a thread named "*** CalculatorService"; joining it for up to ten
        // seconds keeps the assertions from running before the check ends.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("*** CalculatorService")) {
                thread.join(10000);
            }
        }
    }

    @Test
    public void refusingServerTurnsTheRegisteredFlagOff() throws Exception {
        app.savePreference("pref_licence_server", startLicenceServer());
        app.setRegisteredUser(true);
        runService();
        // The stub answers that the serial is not registered, so the flag is turned off and the
        // check is still recorded as a recent validation.
        assertFalse(app.isRegisteredUser());
        assertTrue(LiHelper.isRecentSuccessfulLicencedCheck(app));
    }

    @Test
    public void unreachableServerChangesNothing() throws Exception {
        int closedPort;
        // Opening and closing a server socket yields a local port on which nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.savePreference("pref_licence_server", "http://localhost:" + closedPort);
        app.setRegisteredUser(true);
        runService();
        // A connection failure must neither clear the flag nor count as a validation.
        assertTrue(app.isRegisteredUser());
        assertFalse(LiHelper.isRecentSuccessfulLicencedCheck(app));
    }
}
