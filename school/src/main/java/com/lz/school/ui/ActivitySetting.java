/*
 * Runs the settings screen: back, user info, feedback, cache clearing, version check, the hotline
 * and logout. Network calls go through mHandler, where message 1 posts a version check and the
 * reply arrives as REQUEST_OK_1008611. The url field is shared by two paths. The hotline click and
 * a forced-update reply each set url before opening the same two-choice dialog, and the dialog's
 * left choice opens whatever url holds at that moment. Cache clearing runs deleteFilesInfo on a
 * background thread after the user confirms.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.config.Const;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.DialogUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivitySetting extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_home;

	@ViewInject(R.id.frgment_mine_notification_go_check)
	private CheckBox check_notify;
	/**
	 * url starts as the phone line, so message 500 dials it. A forced-update reply replaces it
	 * with the download link, and the hotline click puts the phone line back.
	 */
	private String url = "tel:400-000-0000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_mine);
		super.onCreate(savedInstanceState);

		tv_title.setText("设置");

		progressBar = new ProgressBar(this);
	}
	private ProgressBar progressBar;
	/**
	 * Every click, whether or not it has a case below, is also passed on to super.onClick.
	 */
	@OnClick({ R.id.common_head_right_img_back, R.id.frgment_mine_update_go,
			R.id.frgment_mine_feed_back_go,
			R.id.frgment_mine_person_info_layout,
			R.id.frgment_mine_person_info_go,
			R.id.frgment_mine_clear_catch_layout,
			R.id.frgment_mine_clear_catch_go,
			R.id.frgment_mine_exit_go,
			R.id.frgment_mine_share_go,
			R.id.frgment_mine_about_go,
			R.id.setting_call,
			R.id.frgment_mine_check_go,
			R.id.frgment_mine_banben_go,
			R.id.frgment_mine_zhifu_manager_go })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		case R.id.frgment_mine_person_info_go:
			startActivity(new Intent(this, ActivityUserInfo.class));
			break;
		case R.id.frgment_mine_clear_catch_go:
			// The user must confirm first; the negative button closes the dialog without deleting
			// anything.
			new AlertDialog.Builder(
					this)
					.setMessage("是否清除缓存？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletion runs on a new thread, so walking the cache
									// directory does not block the main thread.
									new Thread(){
										@Override
										public void run() {
											deleteFilesInfo(Const.BASE_IMG_CATCH_DIR);
											Toast("缓存清理完毕");
										}
									}.start();
									
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			break;
		case R.id.frgment_mine_update_go:
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.frgment_mine_feed_back_go:
			startActivity(new Intent(this, OpinionActivity.class));
			break;
		case R.id.setting_call:
			url = "tel:400-000-0000";
			// The dialog shows the number, and its left button posts TWO_CHOICE_DIALOG_500_Left
			// back to mHandler.
			DialogUtils.twoChoiceDialog(mHandler, "400-000-0000", "呼叫", "取消",
					this);
			break;

		case R.id.frgment_mine_exit_go:
			App.unLogin();
			finish();
			break;
		}

		super.onClick(view);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				// The version check sends version.version as "1"; this call passes no flag bundle,
				// and its reply is handled as flag 0.
				params.addBodyParameter("version.version",
						StringUtils.getString("1"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!version",
						params, mHandler);
				break;
			case 2:
				Bundle bun = new Bundle();
				bun.putInt("flag", 1);
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("collect.commdityId",
						StringUtils.getString(""));
				params1.addBodyParameter("collect.userId",
						StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"general!addcollect", params1, mHandler, bun);
				break;
			case 3:
				Bundle bun1 = new Bundle();
				bun1.putInt("flag", 2);
				RequestParams params11 = new RequestParams("UTF-8");
				params11.addBodyParameter("p", "a");
				params11.addBodyParameter("collect.commdityId",
						StringUtils.getString(""));
				params11.addBodyParameter("collect.userId",
						StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"general!delcollect", params11, mHandler, bun1);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun11 = (Bundle) msg.obj;
					String netString = handleNetString(bun11);
					int flag = bun11.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							// A force value of "1" stores the reply's url and asks the user to
							// update; any other value reports the app as already up to date.
							if (Strings.equals("1",
									StringUtils.getString(netHashMap
											.get("force")))) {
								url = StringUtils.getString(netHashMap.get("url"));
								DialogUtils.twoChoiceDialog(mHandler,
										"有新版本，需要更新?", "确定", "取消",
										ActivitySetting.this);
							} else {
								Toast("已经是最新版本");
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// The left choice of either two-choice dialog lands here; ACTION_VIEW with a tel: URI
			// opens the dialer with the number, and a web link opens for viewing.
			case DialogUtils.TWO_CHOICE_DIALOG_500_Left:
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Deletes every file under path, recursing into subfolders; the folders themselves are kept.
	 */
	public void deleteFilesInfo(String path){  
		  
	    File dir = new File(path);  
	    // listFiles returns null when path is not a readable directory, so a missing cache folder
	    // is left untouched.
	    if (dir.listFiles() != null) {  
	        for (File file : dir.listFiles()) {  
	            if (file.isDirectory()) {  
	                deleteFilesInfo(file.getAbsolutePath());  
	            } else {  
	                file.delete();  
	            }  
	        }  
	    }  
	}  
}
