package com.calnerix.pictureselecter;

import android.app.Activity;
import android.content.Intent;

import com.calnerix.pictureselecter.ui.PictureSelecterActivity;

import java.util.ArrayList;

/**
 * Description: 图片选择入口
 *
 */

public class PictureSelecter {

    // 已选图片路径 (ArrayList<String>)
    public static final String EXTRA_SELECTED = "picture_selecter_selected";
    // 回传结果使用的 key
    public static final String EXTRA_RESULT_KEY = "picture_selecter_result_key";

    /**
     * 打开图片选择页面（最多 3 张）。确定后以 RESULT_OK 返回，
     * 所选路径在 data.getStringArrayListExtra(resultKey) 中。
     *
     * @param selected  已选图片路径，可为 null；不在媒体库中的项（如"添加"占位）会被忽略
     * @param resultKey 结果 key
     */
    public static void getPicture(Activity activity, int requestCode, ArrayList<String> selected, String resultKey) {
        Intent intent = new Intent(activity, PictureSelecterActivity.class);
        intent.putStringArrayListExtra(EXTRA_SELECTED, selected == null ? new ArrayList<String>() : new ArrayList<>(selected));
        intent.putExtra(EXTRA_RESULT_KEY, resultKey);
        activity.startActivityForResult(intent, requestCode);
    }

}
