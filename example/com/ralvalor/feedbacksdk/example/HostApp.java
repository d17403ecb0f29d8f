/*
 * Runs the feedback SDK's first screen inside Robolectric and prints what it shows. The
 * FeedBackManager singleton is configured from system properties before the activity is built, so
 * any request the screen sends through the manager already finds a server address; otherwise url()
 * would report it as uninitialized. The activity is then driven through its lifecycle, and the
 * main looper is pumped until the list has rows, the error panel appears, or the deadline passes.
 * Finally it prints the title, the first text in the need-feedback area, and one line per list
 * row, marking a row with "*" when its new-message image is visible.
 */
package com.ralvalor.feedbacksdk.example;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvalor.feedbacklibrary.FeedBackManager;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.ui.PublishFeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host app, run in Robolectric (not a test; the test command does not run it):
 * gives FeedBackManager the server address and the signed-in user, launches the SDK's first
 * screen and prints what it shows once the list has answered.
 * Settings: -Dfeedback.server (default http://127.0.0.1:8080), -Dfeedback.user, -Dfeedback.userName,
 * -Dfeedback.package (default: the SDK's own package).
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Missing properties fall back to the defaults given here. init keeps the application
        // context rather than the object passed in.
        FeedBackManager.getInstance().init(app, System.getProperty("feedback.server", "http://127.0.0.1:8080"),
                System.getProperty("feedback.user", "user-1"), System.getProperty("feedback.userName", "张三"));
        // Granted before the activity is built, so anything checked during setup already sees the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        Intent intent = new Intent(app, PublishFeedBackActivity.class)
                .putExtra(PublishFeedBackActivity.PACKAGE_NAME, System.getProperty("feedback.package", ""));
        // setup() runs create, start, resume and visible, so the activity is fully on screen
        // before polling starts.
        PublishFeedBackActivity activity = Robolectric.buildActivity(PublishFeedBackActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_content);
        View errorPanel = activity.findViewById(R.id.public_error_ly);
        // Polling stops at the first of three conditions: rows present, error panel visible, or
        // 15000 ms elapsed. For example, a server that never answers ends the loop after about 15
        // s.
        long deadline = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getCount() == 0 && errorPanel.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < deadline) {
            // idle() runs tasks posted to the main looper, which is where FeedBackManager delivers
            // its callbacks. The sleep lets the network threads make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass drains callbacks posted after the last check, such as a list update that
        // arrived just as the deadline passed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println("[" + ((TextView) ((ViewGroup) activity.findViewById(R.id.need_feed_back_ly)).getChildAt(0)).getText() + "]");
        if (errorPanel.getVisibility() == View.VISIBLE) {
            System.out.println("(no feedback yet or the server did not answer: the retry panel is shown)");
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are taken from the adapter rather than from the ListView's children, so rows
            // that were never laid out still print.
            View row = list.getAdapter().getView(i, null, list);
            boolean unread = row.findViewById(R.id.new_message_img).getVisibility() == View.VISIBLE;
            System.out.println((unread ? "* " : "  ")
                    + ((TextView) row.findViewById(R.id.feed_back_title)).getText() + "  |  "
                    + ((TextView) row.findViewById(R.id.feed_back_time)).getText());
        }
    }
}
