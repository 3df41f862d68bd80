// Stand-in for the payment services (Alipay, WeChat Pay), which can't be had: a billing stand-in
// that records each payment asked for and answers, on the main thread, UNPAID. Only a test's own
// call (answerPaidForTest) may make it answer paid.
package stubs.pay;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PayStandIn {
    public static final String ALIPAY = "alipay";
    public static final String WECHAT = "weixin";

    public interface Callback {
        void onResult(boolean paid, String message);
    }

    public static final class Payment {
        public final String provider, orderNo, amount;

        Payment(String provider, String orderNo, String amount) {
            this.provider = provider;
            this.orderNo = orderNo;
            this.amount = amount;
        }
    }

    /** Every payment asked for, oldest first. */
    public static final List<Payment> payments = Collections.synchronizedList(new ArrayList<Payment>());
    private static volatile boolean paid;

    private PayStandIn() {
    }

    /** For tests only: what the stand-in answers from now on. */
    public static void answerPaidForTest(boolean answer) {
        paid = answer;
    }

    /**
     * Asks for a payment. amount is as the provider takes it: yuan text for Alipay ("12.50"),
     * whole fen for WeChat Pay ("1250").
     */
    public static void pay(String provider, String orderNo, String amount, final Callback callback) {
        payments.add(new Payment(provider, orderNo, amount));
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(answer, answer ? "支付成功" : "未支付");
            }
        });
    }
}
