/*
 * Starts a WeChat payment: pay turns the amount, in whole cents, into its decimal text and passes
 * it to PayStandIn under WECHAT. It also passes the order number and the answer that
 * PayUtils.answerTo builds for the held activity and that order.
 */
package application.y11.com.y11_.utils.pay.wxapi;

import android.app.Activity;

import application.y11.com.y11_.utils.pay.alipay.PayUtils;

import stubs.pay.PayStandIn;

/**
 * 微信支付（金额以分计），结果交给 PayImpl
 */
public class WeChatPayUtil {
    private Activity activity;

    public WeChatPayUtil(Activity activity) {
        this.activity = activity;
    }

    public void pay(int totalFee, String orderNo) {
        PayStandIn.pay(PayStandIn.WECHAT, orderNo, String.valueOf(totalFee), PayUtils.answerTo(activity, orderNo));
    }
}
