/*
 * Profile page that shows the user's name, points, level and avatar, fetched from the server or
 * reset to logged-out placeholders. onResume, onHiddenChanged and the FRESH_INFO broadcast all
 * start this refresh. When logged in, each sends message 5 to mHandler; otherwise each clears the
 * fields. Message 5 posts "login!seluser" through handleHttp with a flag Bundle. The reply returns
 * to the same handler as REQUEST_OK_1008611 carrying that Bundle, and its "userInfo" fills the
 * views. onClick gates most navigation on App.isLogin(), but the name and points links decide by
 * the name's displayed placeholder text.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.MainActivity;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityGoodsList;
import com.lz.school.ui.ActivityLogin;
import com.lz.school.ui.ActivityOrder;
import com.lz.school.ui.ActivityReciveScore;
import com.lz.school.ui.ActivityScoreShop;
import com.lz.school.ui.ActivitySetting;
import com.lz.school.ui.ActivityUserInfo;
import com.lz.school.ui.MyCouponsActivity;
import com.lz.school.ui.MyFootprintActivity;
import com.lz.school.ui.MyLikeActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class FragmentMines extends MyBaseFragment {
    @ViewInject(R.id.common_head_right_img_back)
    private ImageView tv_back;
    @ViewInject(R.id.common_head_right_img_title)
    private TextView tv_title;
    @ViewInject(R.id.common_head_right_img_right)
    private ImageView img_home;
    @ViewInject(R.id.fragment_mines_head_name)
    private TextView tv_name;
    @ViewInject(R.id.fragment_mines_jifen)
    private TextView tv_jifen;
    @ViewInject(R.id.fragment_mines_jifen_more)
    private TextView tv_go_jifen;
    @ViewInject(R.id.fragment_mines_level)
    private TextView tv_level;
    @ViewInject(R.id.mine_head_img)
    private CircleImageView img_head;

    private MainActivity mContext;
    /**
     * Used both to build the receiver's filter and to check the action again in onReceive.
     */
    public static String FRESH_INFO = "com.ixvitro.school.freshinfo";
    /**
     * Registered on the activity in initData and kept here so onDestroy can unregister the same
     * instance.
     */
    private MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mines, container, false);
        ViewUtils.inject(this, view);

        return view;
    }

    @OnClick({R.id.order_item1, R.id.order_item2, R.id.order_item3,
            R.id.order_item4, R.id.order_item5, R.id.mine_head_img,
            R.id.fragment_mines_head_name, R.id.frgment_mines_youhui,
            R.id.fragment_mines_jifen_more, R.id.common_head_right_img_right,
            R.id.mines_love, R.id.mines_score_shop, R.id.frgment_mines_foot,R.id.frgment_mines_tip,R.id.frgment_mines_pingjia})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_item1:
                // order_item1 to order_item5 open ActivityOrder with "postion" 0 to 4;
                // order_item3, for example, sends 2.
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityOrder.class)
                            .putExtra("postion", 0));
                } else {
                    // Logged-out users only see the login prompt and stay on this page.
                    Toast("请登录");
                }

                break;
            case R.id.order_item2:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityOrder.class)
                            .putExtra("postion", 1));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.order_item3:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityOrder.class)
                            .putExtra("postion", 2));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.order_item4:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityOrder.class)
                            .putExtra("postion", 3));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.order_item5:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityOrder.class)
                            .putExtra("postion", 4));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.mine_head_img:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityUserInfo.class));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.fragment_mines_head_name:

                // Decides by the shown text, not App.isLogin(). The placeholder comes from
                // onHiddenChanged and the receiver, and a successful fetch replaces it with the
                // phone number, so all three strings must stay identical.
                if (Strings.equals("您还没有登录、请点击登录", StringUtils.getString(tv_name.getText()))) {
                    startActivity(new Intent(mContext, ActivityLogin.class));
                } else {
                    startActivity(new Intent(mContext, ActivityReciveScore.class));
                }
                break;
            case R.id.fragment_mines_jifen_more:
                // While the placeholder is shown the points link does nothing, not even a prompt.
                if (!Strings.equals("您还没有登录、请点击登录", StringUtils.getString(tv_name.getText()))) {
                    startActivity(new Intent(mContext, ActivityReciveScore.class));
                }
                break;
            case R.id.common_head_right_img_right:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivitySetting.class));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.mines_love:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, MyLikeActivity.class));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.mines_score_shop:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityScoreShop.class));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.frgment_mines_pingjia:
                if (App.isLogin()) {
                    // Reviews and posts share ActivityGoodsList and differ only by the "title" and
                    // "flag" extras ("6" here, "5" below).
                    startActivity(new Intent(mContext, ActivityGoodsList.class).putExtra("title", "我的评价").putExtra("flag", "6"));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.frgment_mines_tip:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, ActivityGoodsList.class).putExtra("title", "我的帖子").putExtra("flag", "5"));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.frgment_mines_foot:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, MyFootprintActivity.class));
                } else {
                    Toast("请登录");
                }
                break;
            case R.id.frgment_mines_youhui:
                if (App.isLogin()) {
                    startActivity(new Intent(mContext, MyCouponsActivity.class));
                } else {
                    Toast("请登录");
                }
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including ids handled above.
        super.onClick(v);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * handleMessage touches views on that thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The flag rides along with the request and comes back in msg.obj, which lets the
                // response branch know which request answered.
                case 5:
                    Bundle bun12 = new Bundle();
                    // 操作的标识
                    bun12.putInt("flag", 5);
                    RequestParams params12 = new RequestParams("UTF-8");
                    params12.addBodyParameter("p","a");
                    params12.addBodyParameter("user.id", StringUtils
                            .getString(App.getUserPar().get("id")));
                    // The response is delivered to this same mHandler, so it re-enters
                    // handleMessage under a result code.
                    handleHttp("", false, HttpRequest.HttpMethod.POST,
                            "login!seluser", params12, mHandler, bun12);
                    break;

                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        // msg.obj is the Bundle passed to handleHttp, and handleNetString pulls
                        // the JSON text from it.
                        Bundle bun111 = (Bundle) msg.obj;
                        // 获取json
                        String netString = handleNetString(bun111);
                        // 获取操作标识
                        int flag = bun111.getInt("flag");
                        HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
                                .fromJson(netString);

                        // checkState decides by the reply's "code"; on failure the server's "msg"
                        // is shown and the views keep their content.
                        if (checkState(StringUtils.getString(netHashMap
                                .get("code")))) {
                            switch (flag) {
                                case 5:
                                    HashMap<String, Object> maps = (HashMap) netHashMap.get("userInfo");
                                    // With integral 120 this shows the label followed by 120 in
                                    // the given color.
                                    tv_jifen.setText(Html.fromHtml("现有积分: <font color='#E06477'>"
                                                    + StringUtils.getString(maps.get("integral")) + "</font>")
                                    );
                                    // The phone number replaces the placeholder, which switches
                                    // the name link to ActivityReciveScore.
                                    tv_name.setText(StringUtils.getString(maps.get("phone")));
                                    tv_go_jifen.setText("获取更多积分 >");
                                    tv_level.setText(StringUtils.getString(maps.get("zhucema")));
                                    showImage(img_head, StringUtils
                                            .getString(maps.get("avatar")),R.drawable.default_user_icon);
                                    break;
                            }
                        } else {
                            Toast(StringUtils.getString(netHashMap.get("msg")));

                        }

                    } catch (Exception e) {
                        // 返回为空、无法解析或缺少 userInfo 时不改动界面
                        Toast("数据请求失败");
                    } finally {
                        // Closes the dialog whether parsing succeeds, the server refuses or an
                        // exception is thrown.
                        dismissDialog();
                    }
                    break;
                // A failed request only closes the dialog; the views keep what they showed before.
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        mContext = (MainActivity) getActivity();
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter(FRESH_INFO);
        mFilter.addAction(FRESH_INFO);
        // Registered on the activity's context, so onDestroy must unregister through the same
        // mContext.
        mContext.registerReceiver(myBroadcastReceiver, mFilter);
        tv_title.setText("我的酒柜");
        // INVISIBLE keeps the back button's space in the header; the right icon opens
        // ActivitySetting through onClick.
        tv_back.setVisibility(View.INVISIBLE);
        img_home.setImageDrawable(getResources().getDrawable(R.drawable.shezhi));

    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents and other actions are ignored.
            if (intent != null
                    && Strings.equals(intent.getAction(), FRESH_INFO)) {
                if (App.isLogin()) {
                    // Sends the same refresh message that onHiddenChanged uses, so a broadcast
                    // triggers a new profile fetch.
                    mHandler.sendEmptyMessage(5);
                } else {
                    tv_name.setText("您还没有登录、请点击登录");
                    tv_go_jifen.setText("");
                    tv_jifen.setText("");
                    tv_level.setText("");
                    img_head.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));

                }
            }
        }

    }

    @Override
    public void onDestroy() {

        // Null only if initData never ran, in which case nothing was registered.
        if (myBroadcastReceiver != null) {
            mContext.unregisterReceiver(myBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Every resume goes through the same refresh path as showing the fragment.
        onHiddenChanged(false);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // The hidden flag is not read. Every call, whether showing or hiding, refetches when
        // logged in or resets the fields when logged out.
        if (App.isLogin()) {
            mHandler.sendEmptyMessage(5);
        } else {
            tv_name.setText("您还没有登录、请点击登录");
            tv_go_jifen.setText("");
            tv_jifen.setText("");
            tv_level.setText("");
            img_head.setImageDrawable(getResources().getDrawable(R.drawable.default_user_icon));

        }
        super.onHiddenChanged(hidden);
    }

}
