/*
 * Callback that delivers a payment result string plus accompanying content text.
 */
package application.y11.com.y11_.impl;

public interface PayImpl {
    void payResult(String payResult, String content);
}
