/*
 * Opens a parcel-tracking web page inside the app, with a back button that closes the screen.
 */
package com.lz.school.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class ActivityWuLiu extends MyBaseActivity {
	@ViewInject(R.id.wuliu_web)
	private WebView web;
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wuliu_search);
		super.onCreate(savedInstanceState);
		tv_title.setText("快递查询");
		// Wide viewport together with overview mode shrinks the page to fit the screen width.
		WebSettings webSettings = web.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		web.requestFocusFromTouch();
		web.setWebViewClient(new WebViewClient() {
			/*
			 * 如果不设置WebViewClient，请求会跳转系统浏览器
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this view and returning true keeps each followed link inside
				// the WebView.
				view.loadUrl(url);
				return true;
			}

		});
		web.loadUrl("http://m.kuaidi100.com");
	}

	@Override
	@OnClick({ R.id.common_head_right_img_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		}
		super.onClick(view);
	}

}
