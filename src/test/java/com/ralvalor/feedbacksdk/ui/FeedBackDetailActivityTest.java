/*
 * Drives both feedback detail screens against the local server. Each test adds feedback and
 * replies through the base helpers, then opens a screen with the bean as the "feed_back_bean"
 * extra. It checks the header, reply rows, paging, sending a reply and error display. Replies
 * arrive three per page. The V4 screen lists them oldest first and loads older pages on refresh.
 * The first version lists them newest first and appends older pages on load-more.
 */
package com.ralvalor.feedbacksdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralvalor.feedbacklibrary.bean.comment.FeedBackCommentBeen;
import com.ralvalor.feedbacklibrary.bean.feedback.GetFeedBackListResBean;
import com.ralvalor.feedbacksdk.R;
import com.ralvalor.feedbacksdk.StandInTestBase;
import com.ralvalor.feedbacksdk.presenter.GetCommentPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedBackDetailActivityTest extends StandInTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open, so the row helpers always read the screen opened most recently.
     */
    private ListView list;

    private <A extends Activity> A open(Class<A> type, GetFeedBackListResBean bean) {
        // setup() takes the activity through resume, so its first reply request is already sent
        // when open returns.
        A activity = Robolectric.buildActivity(type, new Intent(app, type).putExtra("feed_back_bean", bean)).setup().get();
        list = activity.findViewById(R.id.feed_back_detail_xListView);
        return activity;
    }

    private ListAdapter rows() {
        // With a header attached, the ListView wraps its adapter in a HeaderViewListAdapter.
        // Reading the wrapped adapter makes index 0 the first reply, not the header.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View header() {
        // Position 0 of the outer adapter is the feedback header.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String row(int i) {
        return text(rows().getView(i, null, list), R.id.tv_feed_back_content);
    }

    private static int side(View header) {
        // Masking drops the vertical bits, leaving LEFT or RIGHT, which shows the side the header
        // sits on.
        return ((LinearLayout) header).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private String picture(String name) throws Exception {
        File file = tmp.newFile(name);
        // The three bytes only make the file non-empty; their values don't matter.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file.getPath();
    }

    /** Feedback "闪退" (options "1") by user with replies r1..rn, oldest first; r1 is the developer's. */
    private GetFeedBackListResBean withReplies(String user, int n, List<String> files) throws Exception {
        GetFeedBackListResBean fb = commit(user, app.getPackageName(), "闪退", "1", files);
        for (int i = 1; i <= n; i++) {
            // The first reply is type "3" from "dev"; the rest are type "2" from the feedback's
            // own user.
            reply(i == 1 ? "3" : "2", fb.getFeedbackId(), "r" + i, i == 1 ? "dev" : user);
        }
        return fb;
    }

    @Test
    public void v4ShowsOwnFeedbackWithPicturesPagesOlderRepliesOnPullDownAndSendsAReply() throws Exception {
        // Seven replies in pages of three. V4 shows r5–r7 first, two refreshes bring the count to
        // 6 and then 7, and a third refresh finds nothing more.
        GetFeedBackListResBean fb = withReplies(USER, 7, Arrays.asList(picture("a.jpg"), picture("b.png")));
        FeedBackDetailActivityV4 activity = open(FeedBackDetailActivityV4.class, fb);
        View root = activity.getWindow().getDecorView();
        assertEquals(app.getPackageName(), text(root, R.id.app_name));
        assertEquals("版本:" + fb.getAppVersionName(), text(root, R.id.app_version));
        View head = header();
        // The user's own feedback sits on the right; the next test expects someone else's on the
        // left.
        assertEquals(Gravity.RIGHT, side(head));
        // For options "1", the option's label is joined to the content with ";".
        assertEquals("功能异常;闪退", text(head, R.id.tv_feed_back_content));

        GridView grid = head.findViewById(R.id.gv_feed_back_detail);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second picture must open the preview with every picture's original URL and
        // index 1.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_feed_back_item).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackPicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Arrays.asList(fb.getFeedbackFiles().get(0).getOriginalUrl(), fb.getFeedbackFiles().get(1).getOriginalUrl()),
                preview.getStringArrayListExtra("image_list"));
        assertEquals(1, preview.getIntExtra("index", -1));

        await(() -> rows().getCount() == 3);
        // Checks that the non-scrolling grid inside the list header measured to a visible height.
        assertTrue("the header grid shows its cells", grid.getMeasuredHeight() > 0);
        assertEquals("r5", row(0));
        assertEquals("r7", row(2));
        // Calls onRefresh directly instead of simulating a swipe; each call puts an older page
        // above the current rows.
        activity.onRefresh();
        await(() -> rows().getCount() == 6);
        activity.onRefresh();
        await(() -> rows().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals("r" + (i + 1), row(i));
        }
        // r1, the developer's type "3" reply, carries the developer label; r2, a user reply, hides
        // the label.
        assertEquals("开发者", text(rows().getView(0, null, list), R.id.tv_feedback_type));
        assertEquals(View.GONE, rows().getView(1, null, list).findViewById(R.id.tv_feedback_type).getVisibility());
        activity.onRefresh();
        assertEquals("无更多消息", ShadowToast.getTextOfLatestToast());

        EditText input = activity.findViewById(R.id.et_feed_back_detail_comment);
        // 201 copies of one character, one more than the 200 the screen accepts.
        String tooLong = new String(new char[201]).replace('\0', '长');
        input.setText(tooLong);
        activity.findViewById(R.id.bt_feed_back_detail_submit).performClick();
        assertEquals("最多输入200字", ShadowToast.getTextOfLatestToast());
        // Rejected text stays in the box so it can be shortened rather than retyped.
        assertEquals("the rejected text stays", tooLong, input.getText().toString());
        input.setText("ab");
        activity.findViewById(R.id.bt_feed_back_detail_submit).performClick();
        await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a send, the list reloads to the latest page: three rows, with the new reply last,
        // and the input cleared.
        assertEquals(3, rows().getCount());
        assertEquals("ab", row(2));
        assertEquals("", input.getText().toString());
        activity.finish(); // as the toolbar's back arrow does
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void v4ShowsSomeoneElsesFeedbackOnTheLeftAndEnablesReplyFromTwoCharacters() throws Exception {
        FeedBackDetailActivityV4 activity = open(FeedBackDetailActivityV4.class, withReplies("user-2", 1, Collections.<String>emptyList()));
        assertEquals(Gravity.LEFT, side(header()));
        await(() -> rows().getCount() == 1);
        assertEquals("开发者", text(rows().getView(0, null, list), R.id.tv_feedback_type));

        EditText input = activity.findViewById(R.id.et_feed_back_detail_comment);
        Button send = activity.findViewById(R.id.bt_feed_back_detail_submit);
        // Enablement is re-evaluated on every text change, including going from enabled back to
        // disabled. "a", two spaces and "| " must all leave send off.
        assertFalse(send.isEnabled());
        input.setText("a");
        assertFalse(send.isEnabled());
        input.setText("ab");
        assertTrue(send.isEnabled());
        input.setText("a");
        assertFalse(send.isEnabled());
        input.setText("  ");
        assertFalse(send.isEnabled());
        input.setText("| ");
        assertFalse(send.isEnabled());
        input.setText("a b");
        assertTrue(send.isEnabled());
    }

    @Test
    public void v4SortsRepliesThatShareATime() throws Exception {
        FeedBackDetailActivityV4 activity = open(FeedBackDetailActivityV4.class, commit("同一时刻"));
        List<FeedBackCommentBeen> replies = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            // Even i gets time 1000 and odd i gets 1001. Sorting by time, with ties kept in
            // arrival order, puts r0, r2 … r30 in rows 0–15 and r1 … r31 in rows 16–31. The two
            // checks sit on that boundary.
            replies.add(new Gson().fromJson("{\"replySourceType\":\"3\",\"content\":\"r" + i + "\",\"replyTimestamp\":" + (1000 + i % 2) + "}", FeedBackCommentBeen.class));
        }
        // Feeds the view callback one full last page directly, bypassing the server.
        activity.onGetComment(replies, 32, true);
        assertEquals(32, rows().getCount());
        assertEquals("r30", row(15));
        assertEquals("r1", row(16));
    }

    @Test
    public void firstVersionShowsHeaderAndCountLoadsMoreRefreshesAndReplies() throws Exception {
        GetFeedBackListResBean fb = withReplies(USER, 7, Collections.<String>emptyList());
        FeedBackDetailActivity activity = open(FeedBackDetailActivity.class, fb);
        View head = header();
        assertEquals("闪退", text(head, R.id.tv_feed_back_content));
        // The header time is relative, and a feedback committed moments ago must read as just now.
        assertEquals("刚刚", text(head, R.id.tv_feed_back_time));
        assertEquals("问题反馈", text(head, R.id.tv_feed_back_type));
        await(() -> rows().getCount() == 3);
        // The count shows the total of 7 replies, not the three rows loaded so far.
        assertEquals("7 回复", text(head, R.id.tv_feed_back_detail_comment_count));
        assertEquals(View.VISIBLE, head.findViewById(R.id.ll_feed_back_detail_comment).getVisibility());
        // The first version puts the newest reply first: r7, r6, r5.
        assertEquals("r7", row(0));
        assertEquals("r5", row(2));

        // Each load-more appends an older page: r4–r2 bring the count to 6, then r1 makes 7.
        activity.onLoadMore();
        await(() -> rows().getCount() == 6);
        assertEquals("r2", row(5));
        activity.onLoadMore();
        await(() -> rows().getCount() == 7);
        View dev = rows().getView(6, null, list);
        assertEquals("开发者", text(dev, R.id.tv_feedback_type));
        assertEquals(View.VISIBLE, dev.findViewById(R.id.iv_feed_back_comment_developer).getVisibility());
        // The user's own reply is labelled "我" rather than with the developer label.
        assertEquals("我", text(rows().getView(0, null, list), R.id.tv_feedback_type));

        // A reply added outside the screen only shows after a refresh. The refresh reloads the
        // newest page, so r8 is on top, there are 3 rows, and the total reads 8.
        reply("3", fb.getFeedbackId(), "r8", "dev");
        activity.onRefresh();
        await(() -> "r8".equals(row(0)));
        assertEquals(3, rows().getCount());
        assertEquals("8 回复", text(head, R.id.tv_feed_back_detail_comment_count));

        ((EditText) activity.findViewById(R.id.et_feed_back_detail_comment)).setText("新回复");
        activity.findViewById(R.id.bt_feed_back_detail_submit).performClick();
        // Sending puts the new reply at the top and raises the total to 9.
        await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新回复", row(0));
        assertEquals("9 回复", text(head, R.id.tv_feed_back_detail_comment_count));
        activity.finish(); // as the toolbar's back arrow does
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void firstVersionShowsTheEmptyPanelWithoutRepliesAndTheErrorWhenTheServerIsDown() throws Exception {
        GetFeedBackListResBean fb = commit("无回复");
        open(FeedBackDetailActivity.class, fb);
        View empty = header();
        // With no replies, the header's status panel shows the no-comment string.
        await(() -> empty.findViewById(R.id.ll_feed_back_status).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.feed_back_no_comment), text(empty, R.id.tv_xdja_feed_back_info));

        // With the server stopped, a newly opened screen must show the connection-failure text
        // both in the panel and as a toast.
        server.stop();
        open(FeedBackDetailActivity.class, fb);
        View error = header();
        await(() -> error.findViewById(R.id.ll_feed_back_status).getVisibility() == View.VISIBLE);
        String msg = text(error, R.id.tv_xdja_feed_back_info);
        assertTrue(msg, msg.startsWith("网络连接失败"));
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailPresenterFillsTheV4ScreenForAKnownIdAndClosesItForAnUnknownOne() throws Exception {
        GetFeedBackListResBean first = commit("先打开的");
        reply("2", first.getFeedbackId(), "r0", USER);
        GetFeedBackListResBean other = withReplies(USER, 1, Collections.<String>emptyList());
        FeedBackDetailActivityV4 activity = open(FeedBackDetailActivityV4.class, first);
        await(() -> rows().getCount() == 1);
        // A fresh presenter loads another feedback by id. The wait ends when the last row is r1,
        // the other feedback's only reply.
        new GetCommentPresenter(activity).getFeedBackComment(other.getFeedbackId(), false);
        await(() -> rows().getCount() > 0 && "r1".equals(row(rows().getCount() - 1)));
        // The other feedback replaces the header and all rows rather than adding to the first
        // one's list.
        assertEquals("the first feedback's replies are gone", 1, rows().getCount());
        assertEquals("闪退", text(header(), R.id.tv_feed_back_content));
        assertEquals("r1", row(0));

        // An unknown id must close the screen with a toast.
        new GetCommentPresenter(activity).getFeedBackComment("fb-404", false);
        await(activity::isFinishing);
        Thread.sleep(300); // the closed screen must not go on to ask for replies of the empty bean
        shadowOf(Looper.getMainLooper()).idle();
        // Any request that followed would post its own toast over this one, so this must still be
        // the latest toast.
        assertEquals("反馈详情不存在", ShadowToast.getTextOfLatestToast());
    }
}
