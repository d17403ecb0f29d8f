/*
 * The base for tests that talk over HTTP to a FeedBackServer started for each test. await runs the
 * main looper while polling, because answers come from other threads and are delivered through the
 * main looper. Result records whichever callback fired. commit and reply add data through the same
 * FeedBackManager calls the screens use.
 */
package com.ralvalor.feedbacksdk;

import android.app.Application;
import android.os.Looper;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacklibrary.bean.feedback.FeedbackTypeResponeBean;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacklibrary.callback.RequestCallBack;
import com.ralvalor.feedbacklibrary.http.bean.ResponseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import feedbackserver.FeedBackServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free port with pages of 3 and points FeedBackManager at it as
 * user-1; helpers seed it through the manager and wait for main-thread callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected static final String USER = "user-1";
    protected Application app;
    protected FeedBackServer server;

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must come before init, which needs server.url().
        server = FeedBackServer.start(0, 3);
        // Re-initialising the shared singleton points it at this test's server, replacing the
        // previous test's address.
        FeedBackManager.getInstance().init(app, server.url(), USER, "张三");
    }

    @After
    public void stopStandIn() {
        // Runs in @After, so the server stops even when a test fails.
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10 seconds, checking at least once. The final assertTrue checks once
        // more, so a condition met right at the deadline still passes; otherwise it reports the
        // latest toast.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        } while (System.currentTimeMillis() < deadline);
        assertTrue("timed out; latest toast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }

    /** Records what reached a callback; await() runs the main looper until it came. */
    public static class Result<T> implements RequestCallBack<T> {
        public T value;
        public String error;
        /**
         * Written by a callback on the main looper, which await runs on this same test thread
         * through idle(), so plain reads see the update.
         */
        boolean done;

        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        public void onFailure(String e) {
            error = e;
            done = true;
        }

        public Result<T> await() throws Exception {
            StandInTestBase.await(() -> done);
            return this;
        }
    }

    protected GetFeedBackListResBean commit(String user, String pkg, String content, String options, List<String> files) throws Exception {
        Result<ResponseBean<List<FeedbackTypeResponeBean>>> sent = new Result<>();
        FeedBackManager.getInstance().commitFeedBack(user, "张三", content, "1", "", files, pkg, options, sent);
        // Any commit error fails the test immediately, before the listing is requested.
        assertNull(sent.await().error);
        Result<ResponseBean<List<GetFeedBackListResBean>>> list = new Result<>();
        FeedBackManager.getInstance().getAllFeedBacks(user, pkg, -1, -1, list);
        // Element 0 is taken as the feedback just sent, so this relies on the listing putting the
        // newest entry first.
        return list.await().value.getData().get(0);
    }

    protected GetFeedBackListResBean commit(String content) throws Exception {
        // Commits as USER for this app's package with option "1" and no files.
        return commit(USER, app.getPackageName(), content, "1", Collections.<String>emptyList());
    }

    protected void reply(String type, String feedbackId, String content, String user) throws Exception {
        Result<Object> r = new Result<>();
        // The raw cast lets a Result<Object> stand for whatever callback type reply declares. Only
        // completion is awaited; a reply error does not fail the test here.
        FeedBackManager.getInstance().reply(type, feedbackId, content, user, "开发者", (RequestCallBack) r);
        r.await();
    }
}
