/*
 * Shows one product's detail screen. On create it posts a detail query, and the reply fills the
 * text fields, an auto-scrolling image carousel with dot indicators, and a grid of further items.
 * All network work goes through mHandler: click handlers and onResume send it request codes,
 * handleHttp posts the request, and each reply comes back as REQUEST_OK_1008611 with a Bundle
 * whose flag says which request it answers. typeMap keeps the latest product data and is read
 * again when a purchase builds its order. Tapping a grid item replaces this screen with a new
 * instance for that item.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.adapter.ImagePagerAdapter;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.SharePopupWindow;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.AutoScrollViewPager;
import com.ixvitro.zzyutils.view.NoScollerGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Implements two GetView callbacks, ImagePagerAdapter.GetView for carousel pages and
 * CommonBaseAdapter.GetView for grid cells, and listens for page changes to keep the dot
 * indicators in step with the carousel.
 */
public class ActivityMoreDetail extends MyBaseActivity implements ImagePagerAdapter.GetView, ViewPager.OnPageChangeListener, CommonBaseAdapter.GetView {

    @ViewInject(R.id.more_detail_grid)
    private NoScollerGridView grid;

    @ViewInject(R.id.common_head_right_img_right)
    private ImageView img_back;
    @ViewInject(R.id.more_deatil_title)
    private TextView tv_name;
    @ViewInject(R.id.more_detail_score)
    private TextView tv_score;

    @ViewInject(R.id.more_detail_addr)
    private TextView tv_addr;

    @ViewInject(R.id.more_deatil_desc)
    private TextView tv_desc;

    @ViewInject(R.id.more_detail_hide)
    private TextView tv_hide;

    @ViewInject(R.id.more_detail_share)
    private TextView tv_share;

    @ViewInject(R.id.more_deatil_price1)
    private TextView tv_price1;
    @ViewInject(R.id.more_deatil_price2)
    private TextView tv_price2;

    @ViewInject(R.id.more_deatil_sale)
    private TextView tv_sale_count;
    @ViewInject(R.id.more_deatil_title1)
    private TextView tv_name_detail;
    @ViewInject(R.id.home_pager)
    private AutoScrollViewPager pager_cycle;

    @ViewInject(R.id.common_head_right_img_title)
    private TextView tv_title;
    /**
     * Wraps footMapArrays itself, so detail replies refill that same list and then call refresh
     * rather than building a new adapter.
     */
    private CommonBaseAdapter<HashMap<String, Object>> footAdapter;

    @ViewInject(R.id.home_guide_contain)
    private LinearLayout lin_contain;

    /**
     * Carousel items, each a map with a logo key; page views pick an item by taking the virtual
     * page position modulo this list's size.
     */
    private ArrayList<HashMap<String, Object>> adMapArrays;
    private ArrayList<HashMap<String, Object>> footMapArrays;
    /**
     * Latest product fields from the detail reply, merged with putAll, so a key missing from a
     * later reply keeps its earlier value.
     */
    private HashMap<String, Object> typeMap;

    private String title;


    /**
     * 轮播的指示图标
     */
    private ArrayList<ImageView> imgArrayList;

    private String goodsid;
    /**
     * Checked and reset in onResume; being static, it is shared by every instance of this screen.
     */
    public static boolean isShare = false;
    /**
     * Seller phone from the tel field of the detail reply; until that reply arrives it is empty
     * and the contact button only shows a toast.
     */
    private String phone = "";

    /**
     * Cart entry id taken from the Shop object of an add-to-cart reply, used only on the buy path.
     */
    private String shopCarId = "";
    /**
     * Set by the buy and cart buttons before message 1 is sent, and read when that reply arrives
     * to choose between a plain toast (1) and going on to payment (2).
     */
    private int type = 1;//1购物车 2购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class already sees this content
        // view when its onCreate runs.
        setContentView(R.layout.activity_more_detail);
        super.onCreate(savedInstanceState);

        findViewById(R.id.common_head_right_img_back).setFocusable(true);
        findViewById(R.id.common_head_right_img_back).setFocusableInTouchMode(true);
        findViewById(R.id.common_head_right_img_back).requestFocus();

        adMapArrays = new ArrayList<>();

        goodsid = getIntent().getStringExtra("goodsid");
        title = getIntent().getStringExtra("title");
        imgArrayList = new ArrayList<>();
        // A title extra accepted by checkNull picks one header text, otherwise the other; the
        // extra affects nothing else on this screen.
        if (StringUtils.checkNull(title)) {
            tv_title.setText("更多详情");
        } else {
            tv_title.setText("商品详情");
        }
        footMapArrays = new ArrayList<>();
        // The adapter calls back into this activity's getView(int, View, int) for each cell, since
        // the activity passes itself as the callback.
        footAdapter = new CommonBaseAdapter<HashMap<String, Object>>(footMapArrays, 1,
                ActivityMoreDetail.this);
        grid.setAdapter(footAdapter);
        typeMap = new HashMap<>();
        // Message 8 posts the detail query; every field, the carousel and the grid stay empty
        // until its reply is handled.
        mHandler.sendEmptyMessage(8);
    }

    /**
     * 点击监听
     */
    @Override
    @OnClick({R.id.user_info_level, R.id.user_info_upload, R.id.common_head_right_img_back, R.id.common_head_right_img_right, R.id.more_deatil_img_tv, R.id.more_deatil_pin_count, R.id.more_deatil_connect, R.id.more_deatil_car,
            R.id.more_deatil_hide, R.id.more_deatil_share, R.id.more_deatil_buy})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.more_deatil_hide:// 收藏
                // On success the collect reply triggers a detail reload, so the shown collect
                // count refreshes.
                mHandler.sendEmptyMessage(2);
                break;
            case R.id.more_deatil_share:// 分享

                // The popup is anchored to the header title view and shown at the bottom centre of
                // the window.
                SharePopupWindow share = new SharePopupWindow(ActivityMoreDetail.this);
                share.showShareWindow();
                share.showAtLocation((View) findViewById(R.id.common_head_right_img_title),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.more_deatil_img_tv:// 图片详情

                // imgLists is only set by a detail reply, so before that, or when the reply has no
                // imgList, the tap does nothing; only the first entry's url is passed on.
                if (imgLists != null && imgLists.size() > 0) {
                    startActivity(new Intent(ActivityMoreDetail.this, ActivityMoredetailitem.class).putExtra("imgurl",
                            StringUtils.getString(imgLists.get(0).get("url"))));
                }
                break;
            case R.id.more_deatil_pin_count:

                startActivity(new Intent(ActivityMoreDetail.this, ActivityGoodsPin.class).putExtra("goodsid",
                        StringUtils.getString(goodsid)));
                break;
            case R.id.more_deatil_buy:// 购买

                // Buy and cart send the same add-to-cart request; type is set first because the
                // reply handler reads it to decide whether to open the payment screen.
                if (App.isLogin()) {
                    type = 2;
                    mHandler.sendEmptyMessage(1);// 添加购物车
                } else {
                    Toast("请登录");
                }

                break;
            case R.id.more_deatil_car:// 购物车
                if (App.isLogin()) {
                    type = 1;
                    mHandler.sendEmptyMessage(1);// 添加购物车
                } else {
                    Toast("请登录");
                }

                break;
            case R.id.more_deatil_connect:// 联系卖家

                if (phone != null && !"".equals(phone)) {
                    // ACTION_CALL dials at once instead of opening the dialer, which Android gates
                    // behind the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    Toast("卖家电话为空号");
                }

                break;
            case R.id.user_info_level://等级
                startActivity(new Intent(ActivityMoreDetail.this, ActivityLevel.class));
                break;
            case R.id.common_head_right_img_back:
                finish();


                break;
        }
        // Runs after the switch for every click, so the base class also sees the ids handled here.
        super.onClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the share once with message 9 and clears the flag, so later resumes do not
        // report it again.
        if (isShare) {
            mHandler.sendEmptyMessage(9);
            isShare = false;
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initPager() {
        // Installs a new looping adapter on each call; pages use virtual positions that getVew
        // maps back with modulo, and starting at PAGE_COUNT / 2 leaves room to swipe both ways.
        // Pages advance every 2000 ms.
        pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String, Object>>(this, adMapArrays, getView)
                .setInfiniteLoop(true));
        pager_cycle.setOnPageChangeListener(this);
        pager_cycle.setInterval(2000);
        pager_cycle.setAutoScrollDurationFactor(5);
        pager_cycle.startAutoScroll();
        pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
        // Dots are appended, not replaced, so callers must clear imgArrayList and lin_contain
        // beforehand, as the detail reply does.
        addImageGuide();
    }

    /**
     * 添加指示图标
     */
    private void addImageGuide() {
        // No dots for zero or one image; with three images three dots are added, and the first
        // gets tupianqiehuan, the drawable that marks the selected page.
        int count = adMapArrays.size();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                ImageView mImageView = new ImageView(this);
                mImageView.setPadding(5, 0, 5, 0);
                if (i == 0) {
                    mImageView.setImageResource(R.drawable.tupianqiehuan);
                } else {
                    mImageView.setImageResource(R.drawable.tupianqiehuann);

                }
                lin_contain.addView(mImageView);
                imgArrayList.add(mImageView);
            }
        }
    }

    /**
     * 改变指示图片
     *
     * @param index
     */
    private void changeImageShow(int index) {
        // index must already be folded onto the dot count; with three dots, index 1 sets dot 1 to
        // tupianqiehuan and dots 0 and 2 to tupianqiehuann.
        int count = imgArrayList.size();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                imgArrayList.get(i).setImageResource(R.drawable.tupianqiehuan);
            } else {
                imgArrayList.get(i).setImageResource(R.drawable.tupianqiehuann);

            }

        }
    }

    /**
     * This instance is the one handed to ImagePagerAdapter in initPager; a recycled view is reused
     * as is, and only a newly made one gets FIT_XY scaling.
     */
    ImagePagerAdapter.GetView getView = new ImagePagerAdapter.GetView() {

        @Override
        public View getVew(int position, View view, ViewGroup container) {
            if (view == null) {
                view = new ImageView(ActivityMoreDetail.this);
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // With three items, virtual position 7 loads item 7 % 3 = 1.
            showImage(
                    (ImageView) view,
                    StringUtils.getString(adMapArrays.get(position % adMapArrays.size()).get(
                            "logo")));

            return view;
        }
    };

    /**
     * Same mapping as the getView field: the virtual position reduced modulo adMapArrays.size()
     * picks which logo is shown.
     */
    @Override
    public View getVew(int position, View view, ViewGroup container) {
        if (view == null) {
            view = new ImageView(ActivityMoreDetail.this);
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        showImage((ImageView) view,
                StringUtils.getString(adMapArrays.get(position % adMapArrays.size()).get("logo")));
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Guarded because a single image creates no dots and the modulo would then divide by zero;
        // otherwise page 5 with two dots selects dot 5 % 2 = 1.
        if (imgArrayList.size() > 0) {
            changeImageShow(arg0 % imgArrayList.size());
        }

    }

    /**
     * Bound by ViewUtils.inject in getView; each view in it carries its grid position as a tag for
     * the click handler.
     */
    public class ViewHolder {

        @ViewInject(R.id.fragment_menu_list_img)
        public ImageView img_icon;

        @ViewInject(R.id.fragment_menu_list_title)
        public TextView tv_title;

        @ViewInject(R.id.fragment_menu_list_type)
        private TextView tv_type;

        @ViewInject(R.id.fragment_menu_list__sale_count)
        public TextView tv_sale_count;

        @ViewInject(R.id.fragment_menu_list_price)
        public TextView tv_price;

        @ViewInject(R.id.fragment_menu_list_price_now)
        public TextView tv_price_now;

        @OnClick({R.id.fragment_menu_list_img, R.id.fragment_menu_list_title, R.id.fragment_menu_list__sale_count, R.id.fragment_menu_list_price_now, R.id.fragment_menu_list_price, R.id.fragment_menu_list_type})
        public void onClick(View v) {
            // A tag that checkNull rejects means no position to open, so the click is ignored.
            if (!StringUtils.checkNull(StringUtils.getString(v.getTag()))) {
                return;
            }
            int postion = Integer.parseInt(StringUtils.getString(v.getTag()));
            // Opens a fresh detail screen for the tapped item and finishes this one, so the back
            // stack holds one detail screen rather than a chain.
            startActivity(new Intent(ActivityMoreDetail.this, ActivityMoreDetail.class).putExtra("goodsid",
                    StringUtils.getString(footMapArrays.get(postion).get("id"))));
            finish();
        }


    }

    @Override
    public View getView(int position, View convertView, int extra) {
        // Only a new cell is inflated and injected; a recycled cell reuses the holder stored in
        // its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(ActivityMoreDetail.this).inflate(R.layout.layout_goods_list_item, null);
            ViewHolder mGridViewHolder = new ViewHolder();
            ViewUtils.inject(mGridViewHolder, convertView);
            convertView.setTag(mGridViewHolder);
        }
        ViewHolder mGridViewHolder = (ViewHolder) convertView.getTag();
        showImage(mGridViewHolder.img_icon,
                StringUtils.getString(footMapArrays.get(position).get("cover")));
        mGridViewHolder.tv_title.setText(StringUtils.getString(footMapArrays.get(position).get("title")));
        String typeStr = StringUtils.getString(footMapArrays.get(position).get("category"));
        if (Strings.equals("1", typeStr) || Strings.equals("2", typeStr) || Strings.equals("3", typeStr)
                || Strings.equals("4", typeStr)) {
        }
        // The strike-through flag is ORed in on every bind, so setting it again on a recycled cell
        // changes nothing.
        mGridViewHolder.tv_price.getPaint().setFlags(mGridViewHolder.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mGridViewHolder.tv_price.setText(StringUtils.getString("¥" + footMapArrays.get(position).get("price")));
        mGridViewHolder.tv_price_now.setText("¥" + StringUtils.getString(footMapArrays.get(position).get("newPrice")));
        // Falls back to 0 when checkNull rejects salesNum, so a missing count still shows a
        // number.
        mGridViewHolder.tv_sale_count.setText("已售:"
                + (StringUtils.checkNull(StringUtils.getString(footMapArrays.get(position).get("salesNum"))) ? StringUtils
                .getString(footMapArrays.get(position).get("salesNum")) : "0") + "件");

        // Tags are rewritten on every bind because a recycled cell may still carry an older
        // position.
        mGridViewHolder.tv_sale_count.setTag(position);
        mGridViewHolder.tv_price_now.setTag(position);
        mGridViewHolder.tv_price.setTag(position);
        mGridViewHolder.tv_type.setTag(position);
        mGridViewHolder.img_icon.setTag(position);
        mGridViewHolder.tv_title.setTag(position);

        return convertView;
    }


    /**
     * 图片详情列表
     */
    private ArrayList<HashMap<String, Object>> imgLists;

    /**
     * Codes 1, 2, 7, 8 and 9 each post a request through handleHttp with this handler as the reply
     * target; codes 2, 7, 8 and 9 attach a Bundle whose flag echoes the code, while code 1
     * attaches none.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    // Reads the user id from App.getUserPar(); the click handlers only send this
                    // message after App.isLogin() succeeds.
                    params.addBodyParameter("shop.userId", StringUtils.getString(App.getUserPar().get("id")));
                    params.addBodyParameter("shop.menuId", StringUtils.getString("22"));
                    params.addBodyParameter("shop.commodityId", StringUtils.getString(goodsid));
                    params.addBodyParameter("shop.num", StringUtils.getString("1"));
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!addShop", params, mHandler);// 添加购物车
                }
                break;
                case 2: {// 收藏
                    Bundle b = new Bundle();
                    b.putInt("flag", 2);
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("collect.commdityId", goodsid);
                    params.addBodyParameter("collect.userId", StringUtils.getString(App.getUserPar().get("id")));
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!addcollect", params, mHandler,
                            b);// 收藏
                }
                break;
                case 7: {
                    Bundle b = new Bundle();
                    b.putInt("flag", 7);
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("type.MenuId", StringUtils.getString("7"));
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!getPageImg", params, mHandler,
                            b);
                }
                break;
                case 8: {
                    Bundle b = new Bundle();
                    b.putInt("flag", 8);
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("commodity.Id", goodsid);
                    // user.id is added only when checkNull accepts the id, so the detail query
                    // still goes out when no user is present.
                    if (StringUtils.checkNull(StringUtils.getString(App.getUserPar().get("id")))) {
                        params.addBodyParameter("user.id",
                                StringUtils.getString(App.getUserPar().get("id")));
                    }
                    System.out.println("userid==" + StringUtils.getString(App.getUserPar().get("id")) + "-------"
                            + goodsid);
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!queryCommodityInfo", params,
                            mHandler, b);
                }
                break;
                case 9: {// 转发分享
                    Bundle b = new Bundle();
                    b.putInt("flag", 9);
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("collect.commdityId", goodsid);
                    // No dialog text for this request; its reply only triggers a detail reload so
                    // the share count updates.
                    handleHttp("", false, HttpRequest.HttpMethod.POST, "general!addReprint", params, mHandler,
                            b);
                }
                break;
                case MyRequestCallBack.REQUEST_OK_1008611: {
                    try {
                        // Each reply carries its Bundle in msg.obj; handleNetString extracts the
                        // body and the flag picks the branch below.
                        Bundle b1 = (Bundle) msg.obj;
                        String result = handleNetString(b1);
                        int flag = b1.getInt("flag");
                        HashMap<String, Object> map = (HashMap<String, Object>) Json.fromJson(result);
                        if (checkState(StringUtils.getString(map.get("code")))) {
                            // Flag 0 handles the add-to-cart reply, the one request sent without a
                            // flag Bundle, since Bundle.getInt gives 0 for an absent key.
                            if (flag == 0) {
                                if (type == 1) {
                                    Toast("购物车添加成功");
                                } else if (type == 2) {
                                    // On the buy path the Shop object supplies the cart entry id
                                    // and the order line is built from typeMap, so details must
                                    // have loaded first for the line to be filled.
                                    HashMap<String, Object> maps = (HashMap<String, Object>) map.get("Shop");
                                    shopCarId = StringUtils.getString(maps.get("id"));
                                    ArrayList<HashMap<String, Object>> idList = new ArrayList<>();
                                    HashMap<String, Object> map1 = new HashMap<>();
                                    map1.put("id", StringUtils.getString(typeMap.get("id")));
                                    map1.put("logo", StringUtils.getString(typeMap.get("logo")));
                                    map1.put("name", StringUtils.getString(typeMap.get("title")));
                                    // This put replaces the product id stored above, so the id
                                    // handed to ActivityPay is the cart entry id.
                                    map1.put("id", shopCarId);
                                    // Count is fixed at 1, which is why pricecount equals
                                    // curprice.
                                    map1.put("count", "1");
                                    map1.put("curprice", StringUtils.getString(typeMap.get("newPrice")));
                                    map1.put("pricecount", StringUtils.getString(typeMap.get("newPrice")));
                                    map1.put("check", "true");
                                    idList.add(map1);

                                    startActivity(new Intent(ActivityMoreDetail.this, ActivityPay.class).putExtra(
                                            "map", idList));
                                }
                            } else if (flag == 2) {
                                Toast("收藏成功");
                                mHandler.sendEmptyMessage(8);
                            } else if (flag == 7) {
                                ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) map
                                        .get("lists");
                                if (listsArray != null && listsArray.size() > 0) {
                                    // Items are appended without clearing, then a new pager
                                    // adapter is installed before the detail query follows.
                                    adMapArrays.addAll(listsArray);
                                    initPager();
                                }
                                mHandler.sendEmptyMessage(8);
                            } else if (flag == 8) {
                                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) map
                                        .get("lists");

                                if (list != null && list.size() > 0) {
                                    HashMap<String, Object> listsMap = list.get(0);

                                    ArrayList<HashMap<String, Object>> listsArray = new ArrayList<>();
                                    HashMap<String, Object> map1 = new HashMap<>();
                                    HashMap<String, Object> map2 = new HashMap<>();
                                    HashMap<String, Object> map3 = new HashMap<>();
                                    // Up to three carousel images come from logo, logo2 and logo3,
                                    // skipping empty ones; with logo and logo3 set and logo2 empty
                                    // there are two pages and two dots, with logo alone one page
                                    // and no dots.
                                    String str1 = StringUtils.getString(listsMap.get("logo"));
                                    String str2 = StringUtils.getString(listsMap.get("logo2"));
                                    String str3 = StringUtils.getString(listsMap.get("logo3"));
                                    if (str1 != null && !"".equals(str1)) {
                                        map1.put("logo", str1);
                                        listsArray.add(map1);
                                    }

                                    if (str2 != null && !"".equals(str2)) {
                                        map2.put("logo", str2);
                                        listsArray.add(map2);
                                    }

                                    if (str3 != null && !"".equals(str3)) {
                                        map3.put("logo", str3);
                                        listsArray.add(map3);
                                    }
                                    // Clearing items, dots and their container first stops
                                    // repeated reloads, such as those after collecting or sharing,
                                    // from stacking duplicates.
                                    adMapArrays.clear();
                                    imgArrayList.clear();
                                    lin_contain.removeAllViews();
                                    adMapArrays.addAll(listsArray);
                                    initPager();
                                    typeMap.putAll(listsMap);
                                    tv_score.setText(StringUtils.getString(typeMap.get("assess")));
                                    tv_addr.setText(StringUtils.getString(typeMap.get("regionName")));
                                    tv_desc.setText(StringUtils.getString(typeMap.get("unit")));
                                    tv_hide.setText(StringUtils.getString(typeMap.get("collectNum")));
                                    tv_name.setText(StringUtils.getString(typeMap.get("title")));
                                    tv_name_detail.setText(StringUtils.getString(typeMap.get("digest")));
                                    tv_price1.setText("秒杀价 ¥:" + StringUtils.getString(typeMap.get("newPrice")));
                                    // Strikes through the original price so it reads apart from
                                    // the current price shown above it.
                                    tv_price2.getPaint().setFlags(tv_price2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
                                    tv_price2.setText("原价 ¥:" + StringUtils.getString(typeMap.get("price")));
                                    tv_sale_count.setText(Html.fromHtml("已售：<font color='#EA5F00'>"
                                            + StringUtils.getString(typeMap.get("salesNum")) + "</font>"));
                                    tv_share.setText(StringUtils.getString(typeMap.get("reprintNum")));
                                    phone = StringUtils.getString(typeMap.get("tel"));
                                    // Stored for the image-detail button, which opens the url of
                                    // its first entry.
                                    imgLists = (ArrayList<HashMap<String, Object>>) typeMap.get("imgList");
                                    ArrayList<HashMap<String, Object>> fList = (ArrayList<HashMap<String, Object>>) typeMap
                                            .get("flist");
                                    // A reply without flist leaves the previous grid contents in
                                    // place.
                                    if (fList != null) {
                                        footMapArrays.clear();
                                        footMapArrays.addAll(fList);
                                        footAdapter.refresh(footMapArrays);
                                    }
                                }
                            } else if (flag == 9) {
                                mHandler.sendEmptyMessage(8);
                            }
                        } else {
                            Toast(StringUtils.getString(map.get("msg")));
                        }
                    } finally {
                        // Dismisses the dialog even when parsing or a cast throws; the exception
                        // itself still propagates.
                        dismissDialog();
                    }
                }
                // falls through to dismiss the dialog
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    // Failed requests only close the loading dialog; no message is shown here.
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };
}
