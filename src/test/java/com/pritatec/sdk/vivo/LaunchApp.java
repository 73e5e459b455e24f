package com.pritatec.sdk.vivo;

import com.pritatec.sdk.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start, not a test: the app as Android runs it, in Robolectric, against the stand-in server.
 * mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(TestApp.WWW);
        server.start();
        try {
            TestApp.launch(System.out);
        } finally {
            server.stop();
        }
    }
}
