/*
 * Tests browsing: the launcher activity and its five tabs, search with sorting and list or grid
 * view, home tiles, the category tab's filters and grids, and flash sales. setUp launches whatever
 * activity the package manager names as the launcher and waits for four home goods, so each test
 * starts from a loaded home screen. Expected titles come from the server through titlesOf, so they
 * follow the server's data. titles() reads rows through the adapter, and the checks poll with
 * idleUntil because lists and details load asynchronously. serverData gives access to the server's
 * in-memory data so a test can change it before launching.
 */
package com.lz.school;

import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.row;
import static com.lz.school.TestSupport.text;
import static com.lz.school.TestSupport.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityFragmentMenuList;
import com.lz.school.ui.ActivityImaTvDetail;
import com.lz.school.ui.ActivityMoreDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * 逛店：启动与五个标签、搜索、首页入口、分类、秒杀
 */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

	private MainActivity home;

	@Rule
	public final TestRule freshServer = TestSupport.freshServer();

	@Before
	public void setUp() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolves the activity class from the launcher intent, so the test also proves that the
		// app's launcher is MainActivity.
		home = (MainActivity) launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		idleUntil("home goods", () -> list(home, R.id.home_gou_list).getCount() == 4);
	}


	@Test
	public void startShowsHomeSwitchesTabsAndBackLeavesEverything() throws Exception {
		assertEquals("贵州飞天酱香53度 500ml", text(row(list(home, R.id.home_gou_list), 0), R.id.fragment_menu_list_title));
		assertEquals("特色优惠：酱香红花直降161元", text(row(list(home, R.id.home_pin_pai_list), 0), R.id.home_tlist_item_desc));
		int[] tabs = { R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5 };
		// Six fragments but five tabs: for tab t only fragment t is visible, and the sixth stays
		// hidden on every tab.
		int[] fragments = { R.id.fragment_1, R.id.fragment_2, R.id.fragment_3, R.id.fragment_4, R.id.fragment_5, R.id.fragment_6 };
		// Visits tabs 1 to 4 and then returns to 0, so the home fragment is checked again after
		// being hidden.
		for (int tab : new int[] { 1, 2, 3, 4, 0 }) {
			home.findViewById(tabs[tab]).performClick();
			// An always-true condition just lets pending work run once after the click.
			idleUntil("tab " + tab, () -> true);
			for (int f = 0; f < fragments.length; f++) {
				// Every fragment except the tab's own must be hidden.
				assertEquals("fragment " + f + " on tab " + tab, f != tab, home.getSupportFragmentManager().findFragmentById(fragments[f]).isHidden());
			}
		}
		home.findViewById(R.id.home_type_img1).performClick();
		Activity goodsList = launchNext(home);

		// false means the main screen did not consume the volume key.
		assertFalse("a volume key is left to the system", home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Back on the main screen asks before leaving, rather than just closing it.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要离开吗?", shadowOf(dialog).getTitle().toString());
		assertEquals("离开", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Leaving finishes every activity, including the goods list started above, not only the
		// home screen.
		idleUntil("every activity finishing", () -> home.isFinishing() && goodsList.isFinishing());
	}

	@Test
	public void aRecreatedMainScreenLeavesTheActivityStack() {
		ActivityController<MainActivity> main = TestSupport.launchMain();
		MainActivity first = main.get();
		idleUntil("home goods", () -> list(first, R.id.home_gou_list).getCount() == 4);
		// After recreation, the old instance must leave App's activity stack and the new one must
		// be on it.
		main.recreate();
		assertFalse(App.mActivitiesStack.contains(first));
		assertTrue(App.mActivitiesStack.contains(main.get()));
	}

	@Test
	public void searchListsMatchesSortsTogglesAndOpensDetail() throws Exception {
		// An empty keyword is refused with a toast.
		assertEquals("请输入关键字", toastOf(home.findViewById(R.id.home_search_go)));
		((EditText) home.findViewById(R.id.home_key_input)).setText("干");
		home.findViewById(R.id.home_search_go).performClick();
		ActivityFragmentMenuList found = (ActivityFragmentMenuList) launchNext(home);
		ListView rows = (ListView) found.findViewById(R.id.fragment_list);
		// 按价格：59、88、298、458
		idleUntil("by price", () -> titles(rows, R.id.fragment_menu_list_title).equals(titlesOf(13, 6, 5, 8)));
		found.findViewById(R.id.menu_list_sale_count).performClick();
		// Sorting by sales swaps goods 6 and 5.
		idleUntil("by sales", () -> titles(rows, R.id.fragment_menu_list_title).equals(titlesOf(13, 5, 6, 8)));
		found.findViewById(R.id.menu_list_price).performClick();
		// Choosing price again brings back the first order.
		idleUntil("by price again", () -> titles(rows, R.id.fragment_menu_list_title).equals(titlesOf(13, 6, 5, 8)));

		found.findViewById(R.id.menu_list_show_model).performClick();
		AbsListView grid = list(found, R.id.fragment_2);
		// The toggle shows the grid and hides the list, with the same order.
		idleUntil("grid shown", () -> grid.isShown() && !rows.isShown() && titles(grid, R.id.gragment_menu_grid_item_title).equals(titlesOf(13, 6, 5, 8)));
		found.findViewById(R.id.menu_list_show_model).performClick();
		idleUntil("list shown", () -> rows.isShown() && !grid.isShown());

		// In price order, row 1 is goods 6, whose detail title is checked next.
		row(rows, 1).findViewById(R.id.fragment_menu_list_title).performClick();
		assertDetail(launchNext(found), ActivityMoreDetail.class, "中央山谷长相思干白 750ml");
		// The results screen refuses an empty keyword too.
		assertEquals("请输入关键字", toastOf(found.findViewById(R.id.home_search_go)));
	}

	@Test
	public void homeTilesOpenTheirCategoryAndRowsOpenDetails() throws Exception {
		int[] tiles = { R.id.home_type_img1, R.id.home_type_img2, R.id.home_type_img3, R.id.home_type_img4 };
		String[] names = { "今日推荐", "限时包邮", "大家关注", "新品通道" };
		String[] categories = { "推荐", "包邮", "限量", "新品" };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Activity tile = launchNext(home);
			assertEquals(names[i], text(tile, R.id.title_title));
			ListView rows = (ListView) tile.findViewById(R.id.fragment_list);
			idleUntil(names[i], () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
			for (int r = 0; r < rows.getAdapter().getCount(); r++) {
				// Every row of a tile's list shows that tile's category.
				assertEquals(categories[i], text(row(rows, r), R.id.fragment_menu_list_type));
			}
		}
		// A brand-list row opens ActivityMoreDetail, while the buy button on a home goods row
		// opens ActivityImaTvDetail.
		row(list(home, R.id.home_pin_pai_list), 1).findViewById(R.id.home_tlist_item_desc).performClick();
		assertDetail(launchNext(home), ActivityMoreDetail.class, "苏格兰调和威士忌12年 700ml");
		row(list(home, R.id.home_gou_list), 2).findViewById(R.id.fragment_menu_list__gou).performClick();
		assertDetail(launchNext(home), ActivityImaTvDetail.class, "波尔多传奇干红 750ml");
	}

	@Test
	public void homeWithThreeTilesShowsItsGoodsAndTiles() throws Exception {
		// 首页图片模块只给了三项
		((List<?>) ((Map<?, ?>) serverData().get("index")).get("mlist")).remove(3);
		MainActivity three = TestSupport.launchMain().get();
		idleUntil("home goods", () -> list(three, R.id.home_gou_list).getCount() == 4);
		three.findViewById(R.id.home_type_img3).performClick();
		// The third tile still opens its own category.
		assertEquals("大家关注", text(launchNext(three), R.id.title_title));
	}

	@Test
	public void aRecycledFilterRowKeepsNoOptionOfTheRowBefore() throws Exception {
		home.findViewById(R.id.radio_2).performClick();
		AbsListView left = list(home, R.id.menu_left_list);
		// Six categories; position 1 gives three filter rows.
		idleUntil("categories", () -> left.getCount() == 6);
		pick(left, 1);
		AbsListView filters = list(home, R.id.menu_list);
		idleUntil("白酒 filters", () -> filters.isShown() && filters.getCount() == 3);
		// 滚动时价格那行的视图拿去显示产地（全部和两个产地，第四格用不到）
		View origin = filters.getAdapter().getView(1, row(filters, 0), filters);
		assertEquals("", text(origin, R.id.fragment_menu_content_item_check4));
		// The fourth option is blank for this row, and clicking it must start nothing.
		origin.findViewById(R.id.fragment_menu_content_item_check4).performClick();
		// Runs the click's posted work before checking that no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void categoriesShowFiltersGoodsAndOneKeyTypes() throws Exception {
		home.findViewById(R.id.radio_2).performClick();
		assertEquals("请输入关键字", toastOf(home.findViewById(R.id.menu_search_go)));
		AbsListView left = list(home, R.id.menu_left_list);
		idleUntil("categories", () -> titles(left, R.id.fragment_menu_left_list_item_tv).toString().equals("[一键选酒, 白酒, 葡萄酒, 洋酒, 啤酒, 其他]"));
		AbsListView filters = list(home, R.id.menu_list);
		AbsListView goods = list(home, R.id.menu_grid);
		AbsListView oneKey = list(home, R.id.menu_grid2);

		pick(left, 1);
		// 白酒 shows the price, origin and style filter rows.
		idleUntil("白酒 filters", () -> filters.isShown() && titles(filters, R.id.fragment_menu_content_item_title).toString().equals("[价格, 产地, 香型]"));
		View origin = row(filters, 1);
		assertEquals("贵州", text(origin, R.id.fragment_menu_content_item_check2));
		// The origin row's second option (贵州) opens a list holding goods 12 and 1.
		origin.findViewById(R.id.fragment_menu_content_item_check2).performClick();
		Activity filtered = launchNext(home);
		ListView rows = (ListView) filtered.findViewById(R.id.fragment_list);
		idleUntil("贵州白酒", () -> titles(rows, R.id.fragment_menu_list_title).equals(titlesOf(12, 1)));

		// 啤酒直接给商品（typeDate "1"），刚才的筛选面板要让给商品网格；现价是 newPrice，划掉的是 price
		pick(left, 4);
		idleUntil("啤酒 goods", () -> goods.isShown() && !filters.isShown() && titles(goods, R.id.gragment_menu_grid_item_title).equals(titlesOf(9)));
		// Position 0 of the beer grid is goods 9, shown with its current and crossed-out prices.
		assertEquals("¥45.00", text(row(goods, 0), R.id.gragment_menu_grid_item_price));
		assertEquals("¥68.00", text(row(goods, 0), R.id.gragment_menu_grid_item_price_normal));

		pick(left, 5);
		// 其他 lists goods 10 and 11; the image of the second one opens its detail.
		idleUntil("其他 goods", () -> goods.isShown() && titles(goods, R.id.gragment_menu_grid_item_title).equals(titlesOf(10, 11)));
		row(goods, 1).findViewById(R.id.gragment_menu_grid_item_img).performClick();
		assertDetail(launchNext(home), ActivityMoreDetail.class, "青梅酒 330ml");

		pick(left, 0);
		// Position 0 shows the one-key grid in place of the goods grid.
		idleUntil("一键选酒", () -> oneKey.isShown() && !goods.isShown() && titles(oneKey, R.id.gragment_menu_grid_item_title).toString().equals("[商务宴请, 朋友聚会, 送礼佳品]"));
		row(oneKey, 0).findViewById(R.id.gragment_menu_grid_item_img).performClick();
		Activity business = launchNext(home);
		assertEquals("一键选酒", text(business, R.id.title_title));
		ListView businessRows = (ListView) business.findViewById(R.id.fragment_list);
		// The first one-key item opens a list of goods 8, 2 and 1.
		idleUntil("商务宴请", () -> titles(businessRows, R.id.fragment_menu_list_title).equals(titlesOf(8, 2, 1)));
	}

	@Test
	public void flashSaleListOpensItsDetail() throws Exception {
		home.findViewById(R.id.home_miao).performClick();
		Activity sale = launchNext(home);
		ListView rows = (ListView) sale.findViewById(R.id.miao_list);
		// The flash sale lists goods 12 and 13.
		idleUntil("flash sale", () -> titles(rows, R.id.miao_tv_name).equals(titlesOf(12, 13)));
		assertEquals("￥99.00", text(row(rows, 0), R.id.miao_tv_xprice));
		row(rows, 0).findViewById(R.id.miao_tv_qiang).performClick();
		Activity detail = launchNext(sale);
		// The buy button on a flash-sale row opens the image detail with the sale price, the
		// original price and a comment count.
		assertDetail(detail, ActivityImaTvDetail.class, "秒杀·汾阳清香42度 475ml");
		assertEquals("秒杀价 ¥:99.00", text(detail, R.id.img_tv_detail_desc));
		assertEquals("原价 ¥:298.00", text(detail, R.id.img_tv_detail_desc1));
		assertEquals("评论(0)", text(detail, R.id.img_tv_detail_pinlun));
		// 横幅两页（logo、logo2）各一个圆点
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.home_guide_contain)).getChildCount());
	}

	/** 点分类左侧第 position 项 */
	private static void pick(AbsListView left, int position) {
		// Clicks the item, passing its row view, with both position and id set to position.
		left.performItemClick(row(left, position), position, position);
	}

	/** 服务器内存里的数据（shop-data.json 读进来的那份） */
	static Map<String, Object> serverData() {
		// Reads the server's private api field and then that field's data map by reflection; the
		// map itself is returned, not a copy, so changes reach later responses.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(TestSupport.server, "api"), "data");
	}

	private static AbsListView list(Activity activity, int id) {
		return (AbsListView) activity.findViewById(id);
	}

	/** 列表每一行 id 那个文字（逐行滚到再读） */
	static List<String> titles(AbsListView list, int id) {
		List<String> titles = new ArrayList<>();
		// A null adapter gives an empty list, so a poll that compares with non-empty expected
		// titles keeps waiting.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(text(row(list, i), id));
		}
		return titles;
	}

	/** 服务器上这些商品的标题 */
	static List<String> titlesOf(int... ids) {
		List<String> titles = new ArrayList<>();
		for (int id : ids) {
			// Looks up each goods id on the server and takes the title of the first result.
			titles.add(String.valueOf(((java.util.Map<?, ?>) ((List<?>) TestSupport.server.call("list!queryCommodityInfo", "commodity.Id", String.valueOf(id)).get("lists")).get(0)).get("title")));
		}
		return titles;
	}

	/** detail 是 type 的界面，等详情回来，标题是 title */
	static void assertDetail(Activity detail, Class<? extends Activity> type, String title) {
		assertEquals(type, detail.getClass());
		// The two detail screens show their title in different views.
		int id = type == ActivityMoreDetail.class ? R.id.more_deatil_title : R.id.img_tv_detail_title;
		idleUntil(title, () -> title.equals(text(detail, id)));
	}
}
