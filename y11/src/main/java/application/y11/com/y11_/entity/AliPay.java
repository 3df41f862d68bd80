/*
 * Holds one payment order as sent from the web page; the getters turn a missing amount or order
 * number into an empty string.
 */
package application.y11.com.y11_.entity;

/**
 * 页面发来的支付订单
 */
public class AliPay {
    /**
     * 订单金额（元）
     */
    private String orderMoney;
    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 订单描述
     */
    private String orderBody;

    public String getOrderMoney() {
        return orderMoney == null ? "" : orderMoney;
    }

    public String getOrderNo() {
        return orderNo == null ? "" : orderNo;
    }

    public void setOrderBody(String orderBody) {
        this.orderBody = orderBody;
    }
}
