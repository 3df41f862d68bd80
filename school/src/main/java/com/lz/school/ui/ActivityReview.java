/*
 * Lets the user review an order passed in as the "infos" map extra. Its "shopList" items are
 * listed through CommonBaseAdapter, with this activity building each row, while three RatingBars
 * store whole-star scores and an optional photo can be taken or picked. Photo choice runs as a
 * chain: photo_btn opens a two-item dialog whose answer arrives at mHandler, and chooseImg starts
 * the camera or gallery. onActivityResult then resolves the path on a worker thread and posts
 * message 400 so the thumbnail is set on the handler's thread. Submitting sends message 1, which
 * posts the text, scores and any image file to "comment!add"; a successful reply with flag 0
 * toasts and closes the screen.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.config.Const;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.util.TestListView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.DialogUtils;
import com.ixvitro.zzyutils.utils.ImageUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityReview extends MyBaseActivity implements CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.list_lv)
	TestListView list_lv;
	@ViewInject(R.id.photo_btn)
	ImageView photo_btn;
	@ViewInject(R.id.keyword_ed)
	EditText keyword_ed;
	@ViewInject(R.id.tip_go)
	Button tip_go;
	@ViewInject(R.id.rb1)
	RatingBar rb1;
	@ViewInject(R.id.rb2)
	RatingBar rb2;
	@ViewInject(R.id.rb3)
	RatingBar rb3;

	/**
	 * The order map from the intent; its "id" is sent as comment.orderId and its "shopList"
	 * becomes lists.
	 */
	private HashMap<String, Object> infos;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * The same list the adapter shows; message 1 reads comment.pid from its first element, so the
	 * order must hold at least one item or get(0) throws.
	 */
	private ArrayList<HashMap<String, Object>> lists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_review);
		super.onCreate(savedInstanceState);
		// The "infos" extra is required, because getExtras() and the map lookup are dereferenced
		// without checks.
		infos = (HashMap<String, Object>) getIntent().getExtras().get("infos");
		lists = (ArrayList<HashMap<String, Object>>) infos.get("shopList");
		tv_title.setText("发表评论");
		rb1.setOnRatingBarChangeListener(new RatingBarListener(1));
		rb2.setOnRatingBarChangeListener(new RatingBarListener(2));
		rb3.setOnRatingBarChangeListener(new RatingBarListener(3));
		mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(lists, 0, this);
		list_lv.setAdapter(mAdapter);

	}
	
	/**
	 * Maps each bar to one score field by the type given at construction, truncating the float
	 * rating with a cast, so 3.5 stars stores 3. At submit, score1 goes out as "Matchs", score2
	 * (rb2) as "attitude" and score3 (rb3) as "speed".
	 */
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener{
		private int type;
        public RatingBarListener(int type){
        	this.type = type;
        }
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			if(type == 1)score1 = (int) rating;
			else if(type == 2)score2 = (int) rating;
			else if(type == 3)score3 = (int) rating;
		}
		
	}

	@Override
	public View getView(int position, View convertView, int parent) {
		// A new row inflates the item layout once and keeps its injected ViewHolder1 as the view
		// tag; a recycled row reuses that holder, so every field set below must be set again for
		// the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(
					R.layout.fragment_order_list_item1, null);
			ViewHolder1 mGridViewHolder = new ViewHolder1();
			ViewUtils.inject(mGridViewHolder, convertView);
			convertView.setTag(mGridViewHolder);
		}
		ViewHolder1 mGridViewHolder = (ViewHolder1) convertView.getTag();
		// 隐藏view
		mGridViewHolder.tv_code.setVisibility(View.GONE);
		mGridViewHolder.contain.setVisibility(View.GONE);

		showImage(mGridViewHolder.img_icon,
				StringUtils.getString(lists.get(position).get("logo")));
		// For curprice "12.5" and num "2" the red text reads "¥12.5   X2".
		mGridViewHolder.tv_price.setText(Html
				.fromHtml("<font color='#CB253E'>¥"
						+ StringUtils.getString(lists.get(position).get(
								"curprice"))
						+ "   X"
						+ StringUtils.getString(lists.get(position).get("num"))
						+ "</font>"));
		mGridViewHolder.tv_title.setText(StringUtils.getString(lists.get(
				position).get("name")));
		mGridViewHolder.tv_title.setTag(position);
		mGridViewHolder.tv_price.setTag(position);
		mGridViewHolder.img_icon.setTag(position);
		mGridViewHolder.contain.setTag(position);
		mGridViewHolder.img_cancel.setTag(position);
		mGridViewHolder.tv_code.setTag(position);
		mGridViewHolder.img_pay.setTag(position);
		return convertView;
	}

	public class ViewHolder1 {

		@ViewInject(R.id.fragment_order_list_desc)
		public TextView tv_title;
		@ViewInject(R.id.fragment_order_list_num)
		public TextView tv_price;
		@ViewInject(R.id.fragment_order_list_img)
		public ImageView img_icon;
		@ViewInject(R.id.fragment_order_list_end_contain)
		private LinearLayout contain;
		@ViewInject(R.id.fragment_order_list_cancel)
		private ImageView img_cancel;
		@ViewInject(R.id.fragment_order_list_code)
		public TextView tv_code;
		@ViewInject(R.id.fragment_order_list_pay)
		private ImageView img_pay;

	}

	@OnClick({ R.id.common_head_right_txt_back,R.id.photo_btn,R.id.tip_go})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.photo_btn:
			DialogUtils.singleChoiceListDialog("请选择", new String[] { "拍照",
					"相册选择" }, this, mHandler);
			break;
		// An empty text box shows a toast and sends nothing; any text sends message 1, where the
		// request is built.
		case R.id.tip_go:
			String keyword = keyword_ed.getText().toString();
			if (keyword == null || "".equals(keyword)) {
				Toast("请输入评价内容");
				break;
			}
			mHandler.sendEmptyMessage(1);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick (0) from a camera shot (1).
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	private int curImgIndex = 0;
	/**
	 * Path of the image to upload; set only in onActivityResult, shown by message 400 and attached
	 * as "imgs" when checkNull accepts it.
	 */
	private String theLarge1;
	/** 相机要写的文件，拍照返回成功才成为 theLarge1 */
	private String mCameraPath;
	/**
	 * Each stays 0 until its RatingBar reports a change, and 0 is then what gets sent.
	 */
	private int score1 = 0,score2 = 0,score3 = 0;

	/**
	 * Created during activity construction on the main thread with that thread's looper, so
	 * handleMessage runs there even for messages sent from the worker in onActivityResult.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:

				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("comment.userId", StringUtils.getString(App
						.getUserPar().get("id")));
				params.addBodyParameter("comment.content", StringUtils.getString(keyword_ed
						.getText()));
				params.addBodyParameter(
						"comment.pid",
						StringUtils.getString(lists.get(0).get("id")));
				params.addBodyParameter(
						"comment.orderId",
						StringUtils.getString(infos.get("id")));
				params.addBodyParameter("Matchs", String.valueOf(score1));
				params.addBodyParameter("speed", String.valueOf(score3));
				params.addBodyParameter("attitude", String.valueOf(score2));
				
				// The image goes out as a file part only when theLarge1 is non-empty; otherwise
				// the comment is sent without "imgs".
				if(StringUtils.checkNull(theLarge1)){
					params.addBodyParameter("imgs", new File(theLarge1));
				}

				handleHttp("正在提交...", false,
						HttpRequest.HttpMethod.POST, "comment!add" , params, mHandler);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String info = handleNetString(bun);
					int flag = bun.getInt("flag");
					HashMap<String, Object> infos = (HashMap<String, Object>) Json
							.fromJson(info);
					boolean state = checkState(StringUtils.getString(infos
							.get("code")));
					if (!state) {
						Toast(StringUtils.getString(infos.get("msg")));
					} else {
						// Only flag 0 is handled: it confirms and closes the screen, while other
						// flags just dismiss the dialog.
						switch (flag) {
						case 0:
							Toast("评论成功");
							finish();
							break;
						}
					}
				} finally {
					dismissDialog();
				}
				dismissDialog();
				break;
			// Posted by the worker in onActivityResult after theLarge1 is updated, so the view is
			// touched only on this handler's thread.
			case 400:
				showImage(photo_btn, theLarge1);
				break;

			// The dialog's chosen label arrives as the "value" string in the Bundle; a null obj is
			// ignored.
			case DialogUtils.SINGLE_CHOICE_LIST_DIALOG_507_Right:
				if (msg.obj != null) {
					Bundle mBundle = (Bundle) msg.obj;
					chooseImg(StringUtils.getString(mBundle.getString("value")));
				}
				break;
			}

		};
	};

	@SuppressLint("SimpleDateFormat")
	private void chooseImg(String st1) {
		// Choosing "拍照" sends the camera its output file, and the path is kept in mCameraPath
		// before launch. It becomes theLarge1 only when the camera returns a photo.
		if (Strings.equals("拍照", StringUtils.getString(st1))) {
			// Stays empty when external storage is not mounted, which makes the check below stop
			// with a toast instead of launching the camera.
			String savePath = "";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				savePath = Const.BASE_IMG_CATCH_DIR + ("imagecatch")
						+ File.separator;
				File saveDir = new File(savePath);

				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
			}
			if (!StringUtils.checkNull(savePath)) {
				Toast("无法保存照片，请检查SD卡是否挂载");
				return;
			}
			String timeStamp = (new SimpleDateFormat("yyyyMMddHHmmss"))
					.format(new Date());
			String mFileName = "99school" + timeStamp + ".jpg";
			File out = new File(savePath, mFileName);
			Uri uri = Uri.fromFile(out);
			mCameraPath = savePath + mFileName;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent,
					REQUEST_CODE_GETIMAGE_BYCAMERA);
		} else {
			// Before KitKat the picker uses ACTION_GET_CONTENT, and later versions use ACTION_PICK
			// on the external image store; both use the gallery request code, so onActivityResult
			// treats them the same.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_CODE_GETIMAGE_BYSDCARD);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"),
						REQUEST_CODE_GETIMAGE_BYSDCARD);
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent imageReturnIntent) {
		// Cancelled or failed results are ignored, leaving theLarge1 as it was.
		if (resultCode == RESULT_OK) {
			new Thread() {
				public void run() {
					String selectedImagePath = "";
					// A camera result needs no lookup: the photo is in the file named before the
					// camera started. A null gallery intent returns without a refresh.
					if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
						theLarge1 = mCameraPath;
					}
					if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(
									selectedImageUri, ActivityReview.this);
						}
						// A null data URI leaves the path at "", which replaces theLarge1 with an
						// empty string that the submit check then skips.
						if (selectedImagePath != null) {
							theLarge1 = selectedImagePath;
						}
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 400;
					mHandler.sendMessage(msg);
				};
			}.start();
			super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		}
	}

}
