/*
 * Base screen for the feedback SDK: onCreate runs attachView, then wires an optional toolbar, then
 * the initView hook, and the class supplies the IBaseView loading and error behavior plus toast,
 * keyboard and navigation helpers. One progress dialog is created lazily, reused while it exists
 * and dropped on dismissal. When the user cancels it, a shared listener passes that on to the
 * onProgressCancel hook.
 */
package com.ralvalor.feedbacksdk.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.calnerix.pictureselecter.widget.JXProgressDialog;
import com.ralvalor.feedbacksdk.R;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView, Toolbar.OnMenuItemClickListener {

    private JXProgressDialog dialog = null;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachView runs before initToolbar, so a layout set there is searched for R.id.toolbar;
        // a layout set only in initView is not.
        attachView(savedInstanceState);
        initToolbar();
        initView(savedInstanceState);
    }

    protected abstract void attachView(@Nullable Bundle savedInstanceState);
    
    protected void initView(@Nullable Bundle savedInstanceState) {}
    

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        // Only when no action bar exists yet does the toolbar become it, with a back icon that
        // finishes the screen and menu clicks routed to onMenuItemClick.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.drawable.btn_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toolbar.setOnMenuItemClickListener(this);

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The default leaves menu clicks unhandled; subclasses override it.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showError(String msg) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading(String msg) {
        if (dialog == null) {
            dialog = new JXProgressDialog();
        }
        dialog.show(this, msg, cancelListener);
    }

    public void showLoading(String msg, boolean cancelable) {
        if (dialog == null) {
            dialog = new JXProgressDialog();
        }
        // The one flag is passed for both boolean parameters of show.
        dialog.show(this, msg, cancelable, cancelable, cancelListener);
    }

    @Override
    public void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismisses through dismissLoading, which acts on the field because the same-named parameter
     * only shadows it, and only then tells the subclass via onProgressCancel.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            dismissLoading();
            onProgressCancel();
        }
    };

    protected void onProgressCancel() {}

    protected void startMyActivity(Class clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
    /**
     * 隐藏输入法
     */
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideKeyboard() {
        // The decor view's token stands for the whole window, so no focused view is needed.
        hideKeyboard(getWindow().getDecorView());
    }

    /**
     * 显示输入法
     *
     * @param et 输入的edittext
     */
    public void showKeyboard(EditText et) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
    
}
