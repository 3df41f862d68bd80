/*
 * Shows a full-screen share sheet with Sina Weibo, WeChat and WeChat Moments options, built with
 * ShareSDK. The constructor only stores the Context; showShareWindow must run before the window is
 * shown, since it inflates the layout, wires the four buttons to onClick and initializes the SDK.
 * Each share click builds params around apkUrl, hands them to the platform and closes the sheet;
 * the listener callbacks are empty, so share results are ignored.
 */
package com.lz.school.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lz.school.ui.ActivityMoreDetail;
import com.ixvitro.shopping.R;

import java.util.HashMap;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener,
		PlatformActionListener {
	private Context context;
	/** 分享出去的链接：setApkPath 设的下载地址，没设时是原来的地址 */
	private String apkUrl = "http://www.baidu.com";

	public SharePopupWindow(Context cx) {
		this.context = cx;
	}

	public void showShareWindow() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.share_layout, null);
		v.findViewById(R.id.share_weibo).setOnClickListener(this);
		v.findViewById(R.id.share_weixinfriend).setOnClickListener(this);
		v.findViewById(R.id.share_weixin).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);

		this.setContentView(v);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// A background drawable is set, which older PopupWindow versions need before the back key
		// or an outside touch can dismiss a focusable window.
		BitmapDrawable bit = new BitmapDrawable();
		this.setBackgroundDrawable(bit);
		// The SDK is initialized here, before any click can ask it for a platform.
		ShareSDK.initSDK(context);// 初始化sharesdk
	}

	/**
	 * Takes effect for the next click, since the link is read only when an option is chosen.
	 */
	public void setApkPath(String path) {
		apkUrl = path;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each share option sets ActivityMoreDetail.isShare first when the sheet was opened from
		// that screen, then dismisses right after calling share, without waiting for the result.
		case R.id.share_weibo:
			if (context instanceof ActivityMoreDetail) {
				ActivityMoreDetail.isShare = true;
			}
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle("酒商城");
			sp.setTitleUrl(apkUrl); // 标题的超链接
			sp.setText("酒商城硬是好、巴适、值得推荐。点击下载");
			sp.setComment("+");
			sp.setTitle("酒商城");
			sp.setTitleUrl(apkUrl); // 标题的超链接
			Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
			weibo.setPlatformActionListener(this); // 设置分享事件回调
			weibo.share(sp);
			dismiss();
			break;

		case R.id.share_weixin:
			if (context instanceof ActivityMoreDetail) {
				ActivityMoreDetail.isShare = true;
			}
			Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
			plat.setPlatformActionListener(this);

			Platform.ShareParams mParams = new Platform.ShareParams();
			// WeChat chat gets a web page share that opens apkUrl.
			mParams.setShareType(Platform.SHARE_WEBPAGE);
			mParams.setTitle("酒商城");
			mParams.setText("酒商城硬是好、巴适、值得推荐!!!\n");

			// APP分享地址
			mParams.setUrl(apkUrl);
			plat.share(mParams);
			dismiss();
			break;
		// This button maps to WeChat Moments and shares a fixed image, with apkUrl also set as the
		// link.
		case R.id.share_weixinfriend:
			if (context instanceof ActivityMoreDetail) {
				ActivityMoreDetail.isShare = true;
			}
			Platform.ShareParams mParams1 = new Platform.ShareParams();
			mParams1.setShareType(Platform.SHARE_IMAGE);
			mParams1.setTitle("酒商城");
			mParams1.setText("酒商城硬是好、巴适、值得推荐!!!\n");
			mParams1.setUrl(apkUrl);
			// 分享图片
			mParams1.setImageUrl("http://p5.img.cctvpic.com/20120401/images/1333247470839_1333247470839_r.jpg");

			Platform plat1 = ShareSDK.getPlatform(context,
					WechatMoments.NAME);
			plat1.setPlatformActionListener(this);
			plat1.share(mParams1);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Empty callbacks: success, failure and cancel of a share are not reported anywhere.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}
}
