/*
 * Downloads one URL into a file with parallel ranged requests. A HEAD request gives the length,
 * the file is pre-sized, and threadNum Part threads each write their own byte range. The parts
 * share an atomic byte counter and post percentages to the main thread through one handler. run
 * waits for the parts and reports 100 only if no joined part failed; any error is logged.
 */
package application.y11.com.y11_.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import application.y11.com.y11_.impl.DownLoadProgress;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载：把文件按字节分成 threadNum 段并行下载到目标文件，
 * 在主线程报告进度（百分比、总长、已下载长度），全部完成时报告 100
 */
public class DownLoadThread extends Thread {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownLoadProgress progress;
    private final String url;
    private final int threadNum;
    private final String filePath;
    /**
     * Bytes written so far, summed across all parts.
     */
    private final AtomicInteger done = new AtomicInteger();
    /**
     * Highest percent already posted; it starts at -1 so that 0 can be reported.
     */
    private final AtomicInteger reported = new AtomicInteger(-1);
    private int total;

    public DownLoadThread(DownLoadProgress progress, String url, int threadNum, String filePath) {
        this.progress = progress;
        this.url = url;
        this.threadNum = threadNum;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = HttpConnection.open(url, null);
            conn.setRequestMethod("HEAD");
            total = conn.getContentLength();
            conn.disconnect();
            // A length of 0 or -1 (no Content-Length) cannot be split into ranges, so the download
            // stops here.
            if (total <= 0) {
                throw new IllegalStateException("文件长度未知: " + total);
            }
            RandomAccessFile file = new RandomAccessFile(filePath, "rw");
            file.setLength(total);
            file.close();
            // Ceiling division so the blocks cover the whole length. For example, total 10 with 3
            // threads gives block 4 and ranges 0-3, 4-7 and 8-9.
            int block = (total + threadNum - 1) / threadNum;
            Part[] parts = new Part[threadNum];
            for (int i = 0; i < threadNum; i++) {
                // With more threads than bytes a trailing range comes out empty. For example,
                // total 2 with 3 threads gives start 2 and end 1, which Part skips.
                parts[i] = new Part(i * block, Math.min(total, (i + 1) * block) - 1);
                parts[i].start();
            }
            for (Part part : parts) {
                // Joins in order and rethrows the first failure it meets; after that throw no
                // further parts are joined.
                part.join();
                if (part.failure != null) {
                    throw part.failure;
                }
            }
            report(100, total);
        } catch (Exception e) {
            Log.e("DownLoadThread", "下载失败: " + url, e);
        }
    }

    private void report(final int percent, final int length) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                progress.withNumber(percent, total, length);
            }
        });
    }

    /**
     * 下载 [start, end] 这一段
     */
    private class Part extends Thread {
        private final int start;
        private final int end;
        private Exception failure;

        Part(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void run() {
            if (start > end) {
                return;
            }
            try {
                HttpURLConnection conn = HttpConnection.open(url, null);
                // Asks for the inclusive range [start, end]; only a 206 answer shows the server
                // honoured it.
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IllegalStateException("不支持分段下载: " + conn.getResponseCode());
                }
                RandomAccessFile file = new RandomAccessFile(filePath, "rw");
                file.seek(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    file.write(buffer, 0, n);
                    int length = done.addAndGet(n);
                    // Multiplied as a long to avoid int overflow on large files. For example,
                    // 5,000,000 of 20,000,000 bytes gives 25.
                    int percent = (int) (length * 100L / total);
                    // 比较和投递在同一把锁里，各段的百分比按大小顺序到达主线程
                    synchronized (reported) {
                        // 100 is kept back here so that it is posted only by run, after the parts
                        // are joined.
                        if (percent < 100 && percent > reported.get()) {
                            reported.set(percent);
                            report(percent, length);
                        }
                    }
                }
                in.close();
                file.close();
                conn.disconnect();
            } catch (Exception e) {
                // run reads this after join, which makes the write visible there.
                failure = e;
            }
        }
    }
}
