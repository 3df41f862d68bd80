// Stand-in for ShareSDK's Platform, which is not served: written from the apps' calls. share()
// keeps what was shared and reports completion; sign-in (showUser) has no account until a test's
// own call sets one with setAccountForTest, and reports a cancel without one.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final Map<String, PlatformDb> accounts = new HashMap<>();

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db = new PlatformDb(null, null, null);
    private ShareParams lastShared;

    Platform(String name) {
        this.name = name;
    }

    /** For tests: the account the next sign-in on this platform finds (userId null: none). */
    public static synchronized void setAccountForTest(String platformName, String userId, String userName, String userIcon) {
        accounts.put(platformName, userId == null ? null : new PlatformDb(userId, userName, userIcon));
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub share only keeps params and reports completion on the main looper, never an
     * error, whereas ShareSDK sends the content to the platform and reports the platform's
     * outcome.
     */
    public void share(ShareParams params) {
        lastShared = params;
        report(ACTION_SHARE, true, new HashMap<String, Object>());
    }

    /** What was shared last on this platform, or null. */
    public ShareParams getLastShared() {
        return lastShared;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db = new PlatformDb(null, null, null);
    }

    /**
     * The argument is ignored in this stub; in ShareSDK it chooses whether sign-in goes through
     * the platform's own client.
     */
    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        PlatformDb found;
        synchronized (Platform.class) {
            found = accounts.get(name);
        }
        if (found != null) {
            db = found;
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        report(ACTION_USER_INFOR, found != null, res);
    }

    public PlatformDb getDb() {
        return db;
    }

    private void report(final int action, final boolean complete, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    l.onComplete(Platform.this, action, res);
                } else {
                    l.onCancel(Platform.this, action);
                }
            }
        });
    }

    public static class ShareParams {
        private String title, titleUrl, text, comment, url, imageUrl;
        private int shareType;

        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setText(String text) { this.text = text; }
        public void setComment(String comment) { this.comment = comment; }
        public void setUrl(String url) { this.url = url; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setShareType(int shareType) { this.shareType = shareType; }

        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getUrl() { return url != null ? url : titleUrl; }
        public String getImageUrl() { return imageUrl; }
    }
}
