/*
 * Gives every page a shared progress dialog and a fixed setup order: onCreate builds the dialog
 * first, then calls setView, initView, initData and formatContent in that order.
 */
package application.y11.com.y11_.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 页面基类：创建加载框，然后依次调用 setView、initView、initData、formatContent
 */
public abstract class BaseActivity extends Activity {
    /**
     * Built in onCreate before any setup hook runs, so subclasses can use it from setView onward.
     */
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        dialog = progressDialog;
        setView();
        initView();
        initData();
        formatContent();
    }

    protected abstract void setView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void formatContent();
}
