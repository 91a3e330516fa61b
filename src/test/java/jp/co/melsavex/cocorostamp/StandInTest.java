package jp.co.melsavex.cocorostamp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.StampServer;

/**
 * Base of the tests that run the app against the stamp server stand-in, through the device
 * stand-in. Each test gets its own uid on the server, so saved favourites and category orders
 * do not leak between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    static StampServer server;
    @Rule
    public final TestName name = new TestName();
    protected Device device;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StampServer.start(0);
        }
        System.setProperty("cocorostamp.host", server.baseUrl());
    }

    @Before
    public void bootDevice() {
        App.macAddress = getClass().getSimpleName() + "." + name.getMethodName();
        device = new Device();
        device.boot();
    }

    /** Starts an activity of the app's by its simple name and lets it settle. */
    protected <T> T open(Class<T> activity) throws Exception {
        device.send("start " + activity.getSimpleName());
        return activity.cast(device.top());
    }
}
