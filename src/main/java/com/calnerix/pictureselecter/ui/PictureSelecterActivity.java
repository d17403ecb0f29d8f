/*
 * Grid screen for picking up to three images. onCreate reads the result key and the preselected
 * paths, shows a cancelable loading dialog and asks GetImageModel for images. When they arrive,
 * onGetImages fills the grid from the full list, trims selected to paths found there and enables
 * the confirm button. Each tap toggles a path in selected and refresh redraws the counter and
 * check marks. The confirm button returns a copy of selected under the caller's key.
 */
package com.calnerix.pictureselecter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calnerix.pictureselecter.PictureSelecter;
import com.calnerix.pictureselecter.bean.ImageBean;
import com.calnerix.pictureselecter.model.GetImageModel;
import com.calnerix.pictureselecter.view.IGetImageView;
import com.calnerix.pictureselecter.widget.JXProgressDialog;
import com.ralvalor.feedbacksdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Description: 图片选择页面（最多 3 张），由 PictureSelecter.getPicture 打开。
 * 传入的已选路径中媒体库里有的预选，其余忽略；加载完前"完成"不可用。
 */

public class PictureSelecterActivity extends AppCompatActivity implements IGetImageView, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Upper bound on selected.size(), enforced both when trimming the preselection and on each
     * tap.
     */
    private static final int MAX = 3;

    /**
     * Grid data, filled from the all-images entry. GridAdapter reads it by position.
     */
    private final ArrayList<ImageBean> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>(); // 已选路径，按选择顺序
    private final GridAdapter adapter = new GridAdapter();
    /**
     * Name of the result extra; null if the caller supplied none.
     */
    private String resultKey;
    private GridView gridView;
    private TextView emptyTv;
    private Button confirmBtn;
    private JXProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selecter_activity);
        resultKey = getIntent().getStringExtra(PictureSelecter.EXTRA_RESULT_KEY);
        // The preselection is held only tentatively: onGetImages later drops entries missing from
        // the media list.
        ArrayList<String> pre = getIntent().getStringArrayListExtra(PictureSelecter.EXTRA_SELECTED);
        if (pre != null) {
            selected.addAll(pre);
        }
        gridView = findViewById(R.id.picture_selecter_grid);
        emptyTv = findViewById(R.id.picture_selecter_empty);
        confirmBtn = findViewById(R.id.picture_selecter_confirm);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        confirmBtn.setOnClickListener(this);
        // The loading dialog goes up before the query starts, and either callback dismisses it
        // before updating the screen.
        showLoading();
        new GetImageModel(this).getImages(false, new GetImageModel.GetImageListenter() {
            @Override
            public void onSuccess(Map<String, ArrayList<ImageBean>> images) {
                hideLoading();
                onGetImages(images);
            }

            @Override
            public void onError(String msg) {
                hideLoading();
                showError(msg);
            }
        });
    }

    @Override
    public void onGetImages(Map<String, ArrayList<ImageBean>> map) {
        // Only the all-images entry is used here; folder groups are ignored. If the entry is
        // missing, the grid stays empty.
        ArrayList<ImageBean> all = map.get(GetImageModel.ALL);
        images.clear();
        if (all != null) {
            images.addAll(all);
        }
        // 只保留媒体库中有的已选路径（去掉"添加"占位等）
        Set<String> keep = new HashSet<>(selected);
        // Rebuilding selected in media order means the preselection ends up newest first and its
        // duplicates collapse. For example, preselect [b, a, b, add] with media [a, b] yields [a,
        // b].
        selected.clear();
        for (ImageBean bean : images) {
            // A preselection longer than three keeps only its first three paths in media order.
            if (keep.contains(bean.getPath()) && selected.size() < MAX) {
                selected.add(bean.getPath());
            }
        }
        // The empty text and the grid are shown one at a time, never both.
        emptyTv.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        gridView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        // Enabled here, after selected has been filtered against the media list.
        confirmBtn.setEnabled(true);
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // remove returns true when the path was already selected, which deselects it. Otherwise
        // the path is appended unless three are already chosen. With [a, b, c], tapping d shows
        // the limit toast and changes nothing, while tapping b gives [a, c].
        String path = images.get(position).getPath();
        if (!selected.remove(path)) {
            if (selected.size() >= MAX) {
                Toast.makeText(this, "最多选择" + MAX + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        refresh();
    }

    // 完成
    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // A copy is sent, in tap order, so the result does not share the activity's list.
        data.putStringArrayListExtra(resultKey, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    private void refresh() {
        // The counter shows the selection size against MAX; for example, two chosen shows (2/3).
        confirmBtn.setText("完成(" + selected.size() + "/" + MAX + ")");
        // Redraws every visible check mark from selected.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        // The wrapper object is kept across calls; JXProgressDialog itself holds at most one
        // ProgressDialog.
        if (progressDialog == null) {
            progressDialog = new JXProgressDialog();
        }
        progressDialog.show(this, "加载中...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the loading dialog closes the screen without calling setResult,
                // so the caller gets a canceled result.
                finish();
            }
        });
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes away if loading is still in progress.
        hideLoading();
        super.onDestroy();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when the grid offers no recycled view. Recycled rows get
                // their image and check state reset below.
                convertView = getLayoutInflater().inflate(R.layout.picture_selecter_grid_item, parent, false);
            }
            String path = images.get(position).getPath();
            ImageView iv = convertView.findViewById(R.id.picture_selecter_item_img);
            // Glide is bound to this activity, so loads follow its lifecycle. The placeholder
            // shows while the file decodes.
            Glide.with(PictureSelecterActivity.this).load(new File(path)).placeholder(R.drawable.img_pic_default).centerCrop().into(iv);
            // 选中：半透明蒙层 + 勾
            convertView.findViewById(R.id.picture_selecter_item_check).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

}
