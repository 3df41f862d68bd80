/*
 * Stores the running Application in a static field set in onCreate and offers one shared cached
 * thread pool.
 */
package application.y11.com.y11_.activity;

import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 应用入口
 */
public class MicroApplication extends Application {
    /**
     * 网络请求的线程池，所有任务并行执行
     */
    public static final Executor FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Null until onCreate runs; getInstance returns whatever is stored.
     */
    private static MicroApplication instance;

    public static MicroApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
