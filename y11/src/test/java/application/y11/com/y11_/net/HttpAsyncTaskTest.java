/*
 * Checks how HttpAsyncTask turns a reply or a failure into a JsonStringCtorl callback.
 * onPostExecute is called directly with sample replies, and the answer text it produces is
 * compared. A real request to a missing address runs on FULL_TASK_EXECUTOR.
 */
package application.y11.com.y11_.net;

import static application.y11.com.y11_.Y11.idleUntil;
import static org.junit.Assert.assertEquals;

import application.y11.com.y11_.activity.MicroApplication;
import application.y11.com.y11_.impl.JsonStringCtorl;

import org.apache.http.conn.ConnectTimeoutException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    /**
     * Both callbacks write here; success is prefixed with "ok " so that it can be told apart from
     * an error message.
     */
    private String answer;

    private final JsonStringCtorl ctrl = new JsonStringCtorl() {
        @Override
        public void requestJsonObject(String json, int index) {
            answer = "ok " + json;
        }

        @Override
        public void Error(String message, int index) {
            answer = message;
        }
    };

    @Test
    public void repliesAndFailuresBecomeTheirTexts() {
        // An empty reply and the "Network error" token both map to the network text. An HTML body
        // maps to not found. JSON with code 3 reports its msg as an error, and JSON without a code
        // is passed on whole.
        String[][] cases = {
                {"", "网络异常"},
                {"Network error", "网络异常"},
                {"Connect_server_error", "连接服务器异常"},
                {"Connection_timeout", "连接超时"},
                {"<html>页面不存在</html>", "访问地址找不到"},
                {"{\"code\":3,\"msg\":\"版本已停用\"}", "版本已停用"},
                {"{\"msg\":\"获取成功\"}", "ok {\"msg\":\"获取成功\"}"},
        };
        for (String[] c : cases) {
            // The task is never executed, so its empty URL is never requested.
            new HttpAsyncTask(ctrl, 1, "", null, null, HttpAsyncTask.GET).onPostExecute(c[0]);
            assertEquals(c[0], c[1], answer);
        }
        // getException maps exception types to the tokens that onPostExecute translates above.
        assertEquals("Connection_timeout", HttpAsyncTask.getException(new ConnectTimeoutException()));
        assertEquals("Network error", HttpAsyncTask.getException(new IOException()));
    }

    @Test
    public void aMissingAddressIsANetworkError() {
        ShopServer server = ShopServer.start();
        try {
            // The reply is posted back to the main looper, so idleUntil has to run it before
            // answer is set.
            new HttpAsyncTask(ctrl, 1, "http://update.example/app/missing.json", null, null, HttpAsyncTask.GET)
                    .executeOnExecutor(MicroApplication.FULL_TASK_EXECUTOR);
            idleUntil(() -> answer != null);
            assertEquals("网络异常", answer);
        } finally {
            server.stop();
        }
    }
}
