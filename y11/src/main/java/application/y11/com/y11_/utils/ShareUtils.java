/*
 * Shows a chooser dialog of four platforms and shares one web page through ShareSDK to the one
 * tapped. A toast reports success, failure or cancel. NAMES and PLATFORMS are parallel arrays, so
 * the tapped row index picks the ShareSDK platform name.
 */
package application.y11.com.y11_.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享：选择平台后把网页分享出去
 */
public class ShareUtils {
    /**
     * Must keep the same order and length as PLATFORMS, because the dialog's row index is used to
     * index that array.
     */
    private static final String[] NAMES = {"微信好友", "微信朋友圈", "新浪微博", "QQ"};
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME};

    public static void showShare(final Context context, final String title, final String text, final String url, final String imageUrl) {
        new AlertDialog.Builder(context).setTitle("分享到").setItems(NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                // The url is set both as the title link and as the page link, so platforms that
                // read either field get the same address.
                sp.setTitleUrl(url);
                sp.setText(text);
                sp.setUrl(url);
                sp.setImageUrl(imageUrl);
                Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
                // A new listener is attached for each share and holds the calling Context, so its
                // toasts appear on that screen.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                        WinToast.toast(context, "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int action, Throwable t) {
                        WinToast.toast(context, "分享失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int action) {
                        WinToast.toast(context, "取消分享");
                    }
                });
                platform.share(sp);
            }
        }).show();
    }
}
