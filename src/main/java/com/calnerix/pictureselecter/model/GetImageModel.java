/*
 * getImages starts a new worker thread per call, runs query there and hands the outcome to the
 * main looper through handler. query reads rows from the image or video table and drops those
 * whose file is gone. It then re-sorts newest first and fills an insertion-ordered map: the full
 * list comes first, and folder groups follow as each folder's first item is met. Exactly one
 * listener method runs per request, and it runs on the UI thread, so callers may update views in
 * it.
 */
package com.calnerix.pictureselecter.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnerix.pictureselecter.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description: 从 MediaStore 读取本机图片（isVideo 时读取视频）
 * <p>
 * 在子线程查询 DATA、DATE_ADDED、BUCKET_DISPLAY_NAME，跳过文件已不存在的记录，按添加时间倒序，
 * 结果在主线程回调。结果为 LinkedHashMap：第一组的 key 固定为 {@link #ALL}（"全部图片"，视频亦同），
 * 含全部条目（没有图片时为空列表）；其后按文件夹名（bucket 名，缺失时取父目录名）分组，
 * 顺序为各文件夹最新文件的先后。同名文件夹合为一组，名为 {@link #ALL} 的文件夹不单独成组。
 */

public class GetImageModel implements IGetImageModel {

    /**
     * Key of the first map entry; PictureSelecterActivity reads only this entry for its grid. A
     * real folder with this name is folded into it instead of getting its own group.
     */
    public static final String ALL = "全部图片";

    private final Context context;
    /**
     * Bound to the main looper, so both onSuccess and onError run on the UI thread even though
     * query runs on a worker.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GetImageModel(Context context) {
        // Keeps the application context, so the worker thread does not hold the caller's Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void getImages(final boolean isVideo, final GetImageListenter listener) {
        // Each call gets its own thread. Concurrent calls run independently and each delivers its
        // own callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Map<String, ArrayList<ImageBean>> images = query(isVideo);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(images);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("读取图片失败：" + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private Map<String, ArrayList<ImageBean>> query(boolean isVideo) {
        // Both tables are queried with the same projection and a DESC sort on DATE_ADDED.
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The bucket column name is taken from the image columns for videos too. If the provider
        // lacks it, getColumnIndex returns -1 and the folder falls back to the parent directory
        // name.
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            throw new IllegalStateException("无法访问媒体库");
        }
        ArrayList<ImageBean> all = new ArrayList<>();
        try {
            // DATA and DATE_ADDED are required: a missing one throws and is reported through
            // onError.
            int pathCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int dateCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            int bucketCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathCol);
                // Rows with an empty path or a missing file are skipped, so the result can be
                // shorter than the MediaStore row count.
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    continue; // 文件已删除
                }
                String folder = bucketCol < 0 ? null : cursor.getString(bucketCol);
                if (TextUtils.isEmpty(folder)) {
                    // For example, /sdcard/DCIM/Camera/a.jpg with no bucket name gets the folder
                    // Camera.
                    folder = new File(path).getAbsoluteFile().getParentFile().getName();
                }
                all.add(new ImageBean(path, folder, cursor.getLong(dateCol)));
            }
        } finally {
            // Closed in finally, so an exception while reading rows still releases the cursor.
            cursor.close();
        }
        // 有的提供者不理会 sortOrder，这里再按时间倒序（稳定）排一次
        Collections.sort(all, new Comparator<ImageBean>() {
            @Override
            public int compare(ImageBean l, ImageBean r) {
                // The arguments are reversed to get newest first. With r dated 200 and l dated
                // 100, the result is positive, so l sorts after r. Equal dates keep the cursor's
                // order.
                return Long.valueOf(r.getDateAdded()).compareTo(l.getDateAdded());
            }
        });
        // The full list goes in first. Each folder is added when its first, and thus newest, item
        // is met in the sorted list.
        Map<String, ArrayList<ImageBean>> map = new LinkedHashMap<>();
        map.put(ALL, all);
        for (ImageBean bean : all) {
            // Without this skip, map.get(ALL) would return the full list itself and append to it
            // while it is being iterated.
            if (ALL.equals(bean.getFolder())) {
                continue;
            }
            // Folders are matched by name only, so two directories with the same bucket name share
            // one group.
            ArrayList<ImageBean> group = map.get(bean.getFolder());
            if (group == null) {
                group = new ArrayList<>();
                map.put(bean.getFolder(), group);
            }
            group.add(bean);
        }
        return map;
    }

    /**
     * Pair of callbacks for getImages. Exactly one of them is invoked per request, on the main
     * thread.
     */
    public interface GetImageListenter {

        void onSuccess(Map<String, ArrayList<ImageBean>> images);

        void onError(String msg);

    }

}
