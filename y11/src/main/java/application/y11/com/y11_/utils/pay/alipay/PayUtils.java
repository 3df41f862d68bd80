/*
 * Starts an Alipay payment through PayStandIn for the order number and amount of an AliPay. The
 * outcome goes to the Activity's PayImpl.payResult with the message and order number.
 */
package application.y11.com.y11_.utils.pay.alipay;

import android.app.Activity;

import application.y11.com.y11_.entity.AliPay;
import application.y11.com.y11_.impl.PayImpl;

import stubs.pay.PayStandIn;

/**
 * 支付宝支付，结果交给 PayImpl
 */
public class PayUtils {
    private Activity activity;
    private AliPay aliPay;

    public PayUtils(Activity activity, AliPay aliPay) {
        this.activity = activity;
        this.aliPay = aliPay;
    }

    public void pay() {
        PayStandIn.pay(PayStandIn.ALIPAY, aliPay.getOrderNo(), aliPay.getOrderMoney(), answerTo(activity, aliPay.getOrderNo()));
    }

    /**
     * 把支付结果交给发起支付的页面
     */
    public static PayStandIn.Callback answerTo(final Activity activity, final String orderNo) {
        // The Activity must implement PayImpl; only the message is passed on, not the paid flag.
        return new PayStandIn.Callback() {
            @Override
            public void onResult(boolean paid, String message) {
                ((PayImpl) activity).payResult(message, orderNo);
            }
        };
    }
}
