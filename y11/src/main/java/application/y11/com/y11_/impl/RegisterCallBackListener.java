/*
 * Callback that hands a single string, named js, back to its registrant.
 */
package application.y11.com.y11_.impl;

public interface RegisterCallBackListener {
    void registerCallBack(String js);
}
