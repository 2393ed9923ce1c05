/*
 * Base for Robolectric tests that drive the app against a local ZhiyueStubServer. Before each test
 * it starts the server with port 0, points ZhiyueUrl at the port the server reports, and builds a
 * plain host Activity. After each test it stops the server. Subclasses use waitFor to run the main
 * looper until an asynchronous result shows, pull to send a downward drag, and next to turn the
 * last activity start into a live activity.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.stub.ZhiyueStubServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    protected ZhiyueStubServer server;
    protected Activity host;

    @Before
    public void startServer() {
        // Port 0 leaves the port choice to the server; the URL below is built from getPort, so it
        // always matches the port actually used.
        server = ZhiyueStubServer.start(0);
        ZhiyueUrl.setBaseUrl("http://localhost:" + server.getPort() + "/");
        // setup() takes the host through create, start and resume, so tests can start other
        // activities from it and read them back with next.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ZhiyueApplication app() {
        return (ZhiyueApplication) RuntimeEnvironment.getApplication();
    }

    protected void login(String phone, String password) throws Exception {
        app().getZhiyueModel().login(phone, password);
    }

    /**
     * Runs up to 500 rounds: each round idles the main looper so posted callbacks and results run,
     * then checks the condition and sleeps 20 ms. That gives background work about ten seconds
     * (500 × 20 ms) before the test fails. An interrupted sleep ends polling early and also fails.
     */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        fail("condition not reached");
    }

    /**
     * Sends a down at (0, 0) and an up at (0, 600), both with time 0: a 600-pixel drag straight
     * down. FeedTest uses it to reload the feed.
     */
    protected static void pull(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    /**
     * Builds the next activity started from `from`: it loads the class named in the intent and
     * passes the same intent, so the extras reach onCreate. A class that cannot be loaded becomes
     * an AssertionError. If nothing was started, the intent is null and the call throws
     * NullPointerException.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // Removes the recorded start, so a second call returns the start after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
