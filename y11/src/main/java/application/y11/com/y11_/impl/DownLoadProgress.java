/*
 * Callback receiving download percentage, total length and bytes downloaded so far.
 */
package application.y11.com.y11_.impl;

public interface DownLoadProgress {
 public void withNumber(int progress,int allLength,int downloadLength);
}
