/*
 * Robolectric tests drive the forum tab of MainActivity against the per-test server from the
 * freshServer rule. They assert list rows, toasts and started intents, then use server.call to
 * check that the server stored the same counts. Each test logs in or stays logged out, then calls
 * openForum, which must run before posts because posts reads the tab view that openForum stores.
 * Row views are rebuilt from the adapter on each call, so a test must fetch a row again to see
 * values that changed after a reload.
 */
package com.lz.school;

import static com.lz.school.TestSupport.click;
import static com.lz.school.TestSupport.idleFor;
import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.shows;
import static com.lz.school.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityTipDetail;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * "一起喝"：帖子分类和帖子、关注、赞、评论、帖子详情、发帖，以及"我的帖子""我的评价"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

	/**
	 * Set by openForum (main is also set directly in myPostsAndMyReviews) and read by the helpers
	 * for the rest of one test.
	 */
	private ActivityController<MainActivity> main;
	private View together;

	/**
	 * Gives every test its own server data, so praise, comment and post counts start from the same
	 * seeded values in each test.
	 */
	@Rule
	public final TestRule fresh = TestSupport.freshServer();

	/**
	 * The pager gets its adapter only after the post types load, and posts casts that adapter, so
	 * openForum must wait for it here.
	 */
	private void openForum() throws Exception {
		main = TestSupport.launchMain();
		together = TestSupport.showTab(main.get(), R.id.radio_3);
		ViewPager pager = (ViewPager) together.findViewById(R.id.together_pager);
		idleUntil("the post types", () -> pager.getAdapter() != null);
	}

	/** 第 page 页（帖子分类）的帖子列表，等它有 rows 行 */
	private ListView posts(int page, int rows) throws Exception {
		ViewPager pager = (ViewPager) together.findViewById(R.id.together_pager);
		// The page is selected before its fragment's view is read, so the list looked up next
		// belongs to that page.
		pager.setCurrentItem(page);
		View view = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		ListView list = (ListView) view.findViewById(R.id.fragment_list);
		// The wait needs an exact count, not a minimum, so callers pass the number of rows the
		// seeded data gives that page.
		idleUntil("the posts of page " + page, () -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Passing null as convertView builds a new row from the adapter's current data, not the view
	 * on screen, so rows read after a reload show the new values.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void forumTab() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		openForum();
		// Two post types give two pages; page 1 and page 0 each hold one seeded post.
		assertEquals(2, ((ViewPager) together.findViewById(R.id.together_pager)).getAdapter().getCount());
		ListView posts = posts(1, 1);
		assertEquals("干红醒酒心得", text(row(posts, 0), R.id.together_head_title));
		posts = posts(0, 1);
		assertEquals("周末小聚，开了一瓶好酒", text(row(posts, 0), R.id.together_head_title));

		click(row(posts, 0), R.id.together_head_guanz);
		idleUntil("followed", () -> "关注成功".equals(lastToast()));
		click(row(posts, 0), R.id.together_zan);
		// posts is assigned twice, so it is not effectively final and a lambda cannot capture it;
		// list is an effectively final alias.
		ListView list = posts;
		idleUntil("praised", () -> "6".equals(text(row(list, 0), R.id.together_zan)));

		click(row(posts, 0), R.id.together_pinlun);
		// The comment box is looked up from the activity's root view, not from the row.
		View box = list.getRootView().findViewById(R.id.pinglun_ll);
		assertEquals(View.VISIBLE, box.getVisibility());
		click(box, R.id.save_btn);
		// Lets queued work run so the empty-content toast has been shown before it is read.
		idleFor(0);
		assertEquals("请输入评论内容", lastToast());
		((TextView) box.findViewById(R.id.keyword_ed)).setText("看着不错");
		click(box, R.id.save_btn);
		idleUntil("commented", () -> "2".equals(text(row(list, 0), R.id.together_pinlun)));
		assertEquals("评论成功", lastToast());
		assertEquals(View.GONE, box.getVisibility());
		// Reads the post back from the server to check that the praise and comment shown in the
		// row were stored, not only drawn.
		Map<?, ?> post = (Map<?, ?>) server.call("postInfo!postInfo", "news.id", "1").get("newsInfo");
		assertEquals("6", String.valueOf(post.get("praiseNum")));
		assertEquals("2", String.valueOf(post.get("commentNum")));

		// Tapping the title starts ActivityTipDetail with the post's id in the "tipid" extra.
		click(row(posts, 0), R.id.together_head_title);
		Intent detail = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActivityTipDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("tipid"));
	}

	/** 服务器上这个用户的头像的颜色（像 showImage 那样按 RGB_565 解码） */
	private static int avatarColor(String userId) throws Exception {
		// Decodes with RGB_565 so the color matches how the app draws the avatar; masking with
		// 0xFFFFFF drops alpha and leaves only RGB for the comparison with shows.
		Map<?, ?> user = (Map<?, ?>) server.call("login!seluser", "user.id", userId).get("userInfo");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try (InputStream in = new URL(String.valueOf(user.get("avatar"))).openStream()) {
			return BitmapFactory.decodeStream(in, null, options).getPixel(0, 0) & 0xFFFFFF;
		}
	}

	@Test
	public void postDetailShowsEachCommentersAvatar() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		openForum();
		// The detail screen is opened by tapping the post's description, and the post has one
		// seeded comment.
		Activity detail = TestSupport.openFrom(main, row(posts(0, 1), 0), R.id.together_head_desc);
		ListView comments = (ListView) detail.findViewById(R.id.tip_detail_list);
		idleUntil("the post and its comment", () -> comments.getAdapter().getCount() == 1);
		assertEquals("周末小聚，开了一瓶好酒", text(detail.getWindow().getDecorView(), R.id.tip_detail_title));

		click(detail, R.id.tip_detail_pinlun);
		click(detail, R.id.save_btn);
		idleFor(0);
		assertEquals("请输入评论内容", lastToast());
		type(detail, R.id.keyword_ed, "下次叫上我");
		click(detail, R.id.save_btn);
		// The new comment is listed first, at row 0, above the existing one.
		idleUntil("commented", () -> comments.getAdapter().getCount() == 2);
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tip_detail_pinlun));
		click(detail, R.id.tip_detail_zan);
		idleUntil("praised", () -> "6".equals(text(detail.getWindow().getDecorView(), R.id.tip_detail_zan)));
		click(detail, R.id.tip_detail_guanzhu);
		idleUntil("followed", () -> "关注成功".equals(lastToast()));

		// 新评论是作者（用户 1）的，原来那条是用户 2 的：每行是评论人自己的头像
		View mine = row(comments, 0);
		View other = row(comments, 1);
		assertEquals("下次叫上我", text(mine, R.id.activity_score_shop_list_desc));
		int author = avatarColor("1");
		int commenter = avatarColor("2");
		// Without distinct colors the check below could not tell whether each row shows its own
		// commenter's avatar or the author's.
		assertNotEquals(author, commenter);
		ImageView head = (ImageView) detail.findViewById(R.id.tip_detail_head_icon);
		idleUntil("the avatars", () -> shows(head, author) && shows((ImageView) mine.findViewById(R.id.mine_head_img), author)
				&& shows((ImageView) other.findViewById(R.id.mine_head_img), commenter));
	}

	@Test
	public void followOnAPostThatDidNotLoad() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		// Post 99 does not exist, so loading fails with "帖子不存在"; tapping follow afterwards still
		// gets a reply, the "用户不存在" toast.
		Activity detail = TestSupport.launch(ActivityTipDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityTipDetail.class).putExtra("tipid", "99"));
		idleUntil("the post refused", () -> "帖子不存在".equals(lastToast()));
		click(detail, R.id.tip_detail_guanzhu);
		idleUntil("the follow answered", () -> "用户不存在".equals(lastToast()));
	}

	@Test
	public void publishPost() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		openForum();
		// Waits for page 0's single post before opening the publish screen.
		posts(0, 1);
		Activity tip = TestSupport.openFrom(main, together, R.id.common_head_right_txt_right);
		assertEquals("12", tip.getIntent().getStringExtra("typeId"));
		TestSupport.checkRequired(tip, R.id.tip_go, new int[] { R.id.tip_title, R.id.tip_cotent }, new String[] { "请输入标题", "请输入内容" },
				"新到的雷司令");
		click(tip, R.id.tip_img1);
		// Pure green is picked so the shown image can be matched by color.
		TestSupport.pickFromGallery(tip, 0x00FF00);
		ImageView img = (ImageView) tip.findViewById(R.id.tip_img1);
		idleUntil("the picked image shown", () -> shows(img, 0x00FF00));
		// 再选拍照，没拍就取消：发出去的还是相册选的那张
		TestSupport.cancelCamera(tip, R.id.tip_img1);
		click(tip, R.id.tip_go);
		idleUntil("published", tip::isFinishing);
		assertEquals("帖子发布成功", lastToast());

		// Resuming main makes the forum reload, and the new post then comes first with two rows on
		// page 0; page 1 still has one, so the post went only to the current type.
		main.resume();
		ListView posts = posts(0, 2);
		View first = row(posts, 0);
		assertEquals("新到的雷司令", text(first, R.id.together_head_title));
		idleUntil("the post's image", () -> shows((ImageView) first.findViewById(R.id.together_head_content_img), 0x00FF00));
		posts(1, 1);
	}

	@Test
	public void loggedOutForum() throws Exception {
		// Not logged in: publishing and following are refused in the app with "请登录", but the
		// comment is sent and the server's refusal message is shown.
		openForum();
		click(together, R.id.common_head_right_txt_right);
		idleFor(0);
		assertEquals("请登录", lastToast());
		ListView posts = posts(0, 1);
		click(row(posts, 0), R.id.together_head_guanz);
		idleFor(0);
		assertEquals("请登录", lastToast());
		// 评论由服务器拒绝，提示它的 msg
		click(row(posts, 0), R.id.together_pinlun);
		View box = posts.getRootView().findViewById(R.id.pinglun_ll);
		((TextView) box.findViewById(R.id.keyword_ed)).setText("路过");
		click(box, R.id.save_btn);
		// The box stays visible after the refusal, so the typed comment is not lost.
		idleUntil("the server's refusal", () -> "请登录".equals(lastToast()) && box.getVisibility() == View.VISIBLE);
		// No activity is started by any of the refused actions.
		assertTrue(shadowOf(main.get()).getNextStartedActivity() == null);
	}

	@Test
	public void myPostsAndMyReviews() throws Exception {
		// This user owns only post 2, "干红醒酒心得", and wrote the two reviews below.
		TestSupport.logIn("13900000000", "654321");
		main = TestSupport.launchMain();
		View mine = TestSupport.showTab(main.get(), R.id.radio_5);
		Activity myPosts = TestSupport.openFrom(main, mine, R.id.frgment_mines_tip);
		ListView posts = (ListView) myPosts.findViewById(R.id.goods_list_list);
		idleUntil("my posts", () -> posts.getAdapter().getCount() > 0);
		assertEquals(1, posts.getAdapter().getCount());
		assertEquals("干红醒酒心得", text(row(posts, 0), R.id.together_head_title));
		click(row(posts, 0), R.id.together_head_title);
		assertEquals("2", shadowOf(myPosts).getNextStartedActivity().getStringExtra("tipid"));

		// Brings main back to the foreground so another screen can be opened from the mine tab.
		main.resume();
		Activity myReviews = TestSupport.openFrom(main, mine, R.id.frgment_mines_pingjia);
		assertEquals("我的评价", text(myReviews.getWindow().getDecorView(), R.id.common_head_right_txt_title));
		ListView reviews = (ListView) myReviews.findViewById(R.id.goods_list_list);
		idleUntil("my reviews", () -> reviews.getAdapter().getCount() > 0);
		List<String> contents = new ArrayList<>();
		for (int i = 0; i < reviews.getAdapter().getCount(); i++) {
			contents.add(text(row(reviews, i), R.id.activity_score_shop_list_desc));
		}
		// Both reviews must be listed in this order.
		assertEquals("[看着就馋了！, 包装完好，口感正宗。]", contents.toString());
	}
}
