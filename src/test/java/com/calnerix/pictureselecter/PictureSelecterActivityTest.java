/*
 * Robolectric tests for the picture picker. A test content provider, registered for the "media"
 * authority, serves the image rows. open starts the picker through PictureSelecter.getPicture and
 * builds the started Intent as a real activity. The tests then check grid contents, preselection,
 * the three-picture limit and the returned list. Rows must be added before open, because the
 * picker reads them while it loads.
 */
package com.calnerix.pictureselecter;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.calnerix.pictureselecter.bean.ImageBean;
import com.calnerix.pictureselecter.ui.PictureSelecterActivity;
import com.ralvalor.feedbacksdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureSelecterActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 假媒体库：返回 ROWS，不排序 */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates share the same rows.
         * It is cleared in setUp, so rows don't carry over between tests.
         */
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are file path, date added and bucket name. Projection, selection and sort
            // are ignored, so any ordering the tests observe comes from the picker itself.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, "bucket_display_name"});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        MediaProvider.ROWS.clear();
        // MediaStore content Uris use the "media" authority, so the picker's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private String picture(String name, long date) throws Exception {
        // Creates a real file on disk. "gone.jpg" rows point at paths never created and are
        // expected to be skipped.
        File file = tmp.newFile(name);
        MediaProvider.ROWS.add(new Object[]{file.getPath(), date, "Camera"});
        return file.getPath();
    }

    /** getPicture 打开选择页，等加载完 */
    private PictureSelecterActivity open(ArrayList<String> selected) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 100 is checked below, and "result_key" is the extra the picker must fill in
        // its result.
        PictureSelecter.getPicture(host, 100, selected, "result_key");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        ActivityController<PictureSelecterActivity> ac = Robolectric.buildActivity(PictureSelecterActivity.class, started.intent);
        PictureSelecterActivity activity = ac.setup().get();
        // Loading finishes off the main thread, so this loop idles the main looper and sleeps
        // until confirm becomes enabled. It fails after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!activity.findViewById(R.id.picture_selecter_confirm).isEnabled()) { // 加载完才可用
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    private static boolean checked(GridView grid, int position) {
        // Inflates a fresh item view for the position and reads its check mark, independent of
        // which views are on screen.
        View item = grid.getAdapter().getView(position, null, grid);
        return item.findViewById(R.id.picture_selecter_item_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void preselectsKnownPathsLimitsToThreeAndReturnsSelection() throws Exception {
        // Dates are a 50, b 40, c 30, d 20 and gone 60. Newest first with gone dropped gives a, b,
        // c, d at positions 0–3.
        String c = picture("c.jpg", 30), a = picture("a.jpg", 50), b = picture("b.jpg", 40);
        picture("d.jpg", 20);
        MediaProvider.ROWS.add(new Object[]{new File(tmp.getRoot(), "gone.jpg").getPath(), 60L, "Camera"});
        // b is preselected along with an entry that matches no row. That entry adds nothing, so
        // the counter starts at 1/3.
        PictureSelecterActivity activity = open(new ArrayList<>(Arrays.asList(b, "2131165300")));
        GridView grid = activity.findViewById(R.id.picture_selecter_grid);
        Button confirm = activity.findViewById(R.id.picture_selecter_confirm);

        // 跳过缺失文件，新的在前；b 预选，占位忽略
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(a, ((ImageBean) grid.getAdapter().getItem(0)).getPath());
        assertTrue(checked(grid, 1));
        assertFalse(checked(grid, 0));
        assertEquals("完成(1/3)", confirm.getText().toString());

        // a and c make three with b, so clicking d must be refused with the toast, leave d
        // unchecked and keep the count at 3/3.
        grid.performItemClick(null, 0, 0); // a
        grid.performItemClick(null, 2, 2); // c
        grid.performItemClick(null, 3, 3); // d：第 4 张
        assertEquals("最多选择3张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(checked(grid, 3));
        assertEquals("完成(3/3)", confirm.getText().toString());

        // Unchecking b leaves a and c, which confirm must return in that order under the caller's
        // key with RESULT_OK.
        grid.performItemClick(null, 1, 1); // 取消 b
        assertFalse(checked(grid, 1));

        confirm.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(a, c), shadowOf(activity).getResultIntent().getStringArrayListExtra("result_key"));
    }

    @Test
    public void emptyStoreShowsEmptyText() throws Exception {
        // The only row points at a missing file, so once it is filtered out the store is empty:
        // the empty text shows and the grid is hidden. A null preselection must also be accepted.
        MediaProvider.ROWS.add(new Object[]{new File(tmp.getRoot(), "gone.jpg").getPath(), 60L, "Camera"});
        PictureSelecterActivity activity = open(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_selecter_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.picture_selecter_grid).getVisibility());
    }
}
