/*
 * Lets the user write a post with a title, a body and up to two pictures, then uploads it all in
 * one multipart POST. Tapping a picture slot records the slot in curImgIndex and opens a choice
 * dialog; its answer comes back through mHandler to chooseImg, which starts the camera or a
 * gallery picker. onActivityResult stores the resulting path in the active slot on a worker thread
 * and posts message 400 so mHandler shows the picture. Submitting runs checkPar, which sends
 * message 1 to build the request; a successful reply closes the screen.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.config.Const;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.DialogUtils;
import com.ixvitro.zzyutils.utils.ImageUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityTip extends MyBaseActivity {

	@ViewInject(value = R.id.common_head_right_txt_title)
	private TextView tv_title;

	@ViewInject(value = R.id.tip_cotent)
	private EditText edit_content;

	@ViewInject(value = R.id.tip_title)
	private EditText edit_title;

	@ViewInject(value = R.id.tip_img1)
	private ImageView img_1;
	@ViewInject(value = R.id.tip_img2)
	private ImageView img_2;

	/**
	 * Local path for slot 1, sent as "imgs" when non-empty.
	 */
	private String theLarge1;
	private String theLarge2; // 原图，拍照和从相册选后存的本地路径 注意：这里是只是路径，不是file！！
	private String mCameraPath; // 相机要写的文件，拍照返回成功才放进当前的图片位

	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;// 图片（相册）
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;// 图片（拍照）
	/**
	 * 1 or 2 selects the slot; while it is 0 the getter returns null and the setter stores
	 * nothing.
	 */
	private int curImgIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the @ViewInject fields such as tv_title are
		// used only after it returns.
		setContentView(R.layout.activity_tip);
		super.onCreate(savedInstanceState);

		tv_title.setText("发帖");

	}

	@SuppressLint("SimpleDateFormat")
	private void chooseImg(String type) {
		if (Strings.equals("拍照", StringUtils.getString(type))) {
			String savePath = "";

			// savePath stays empty unless external storage is mounted, so the check below stops
			// before any intent is sent.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				savePath = Const.BASE_IMG_CATCH_DIR + "imagecatch" + File.separator;
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}

			}

			// 没有挂载SD卡，无法保存文件
			if (!StringUtils.checkNull(savePath)) {
				Toast("无法保存照片，请检查SD卡是否挂载");
				return;
			}
			// The name is unique only to the second, since the pattern has no finer field.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String fileName = "99school" + timeStamp + ".jpg";// 照片命名
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			// The path is kept before launch because the camera writes to EXTRA_OUTPUT and its
			// result intent need not carry the location; the slot takes it when a photo comes back.
			mCameraPath = savePath + fileName;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定图片输出地址
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);

		} else {

			// 选择图片
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GETIMAGE_BYSDCARD);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GETIMAGE_BYSDCARD);
			}
		}
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.tip_go, R.id.tip_img1, R.id.tip_img2 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.tip_go:
			checkPar();
			break;
		case R.id.tip_img1:
			curImgIndex = 1;
			DialogUtils.singleChoiceListDialog("请选择", new String[] { "拍照", "相册选择" }, ActivityTip.this, mHandler);
			break;

		case R.id.tip_img2:
			curImgIndex = 2;
			DialogUtils.singleChoiceListDialog("请选择", new String[] { "拍照", "相册选择" }, ActivityTip.this, mHandler);
			break;
		}
		super.onClick(view);
	}

	/**
	 * Both title and content must be non-empty; only then is message 1 sent to build and send the
	 * request.
	 */
	private void checkPar() {
		if (!StringUtils.checkNull(StringUtils.getString(edit_title.getText()))) {
			Toast("请输入标题");
			return;
		}
		if (!StringUtils.checkNull(StringUtils.getString(edit_content.getText()))) {
			Toast("请输入内容");
			return;
		}
		mHandler.sendEmptyMessage(1);
	}

	private String getCurImageCatchPath() {
		return curImgIndex == 1 ? theLarge1 : (curImgIndex == 2 ? theLarge2 : null);
	}

	private void setCurImageCatchPath(String path) {
		if (curImgIndex == 1) {
			theLarge1 = path;
			return;
		}
		if (curImgIndex == 2) {
			theLarge2 = path;
			return;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						// Only flag 0 is treated as a finished post: a toast, then the screen
						// closes.
						if (flag == 0) {
							Toast("帖子发布成功");
							finish();
						}
					} else {
						// 错误处理
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}

				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 400:
				// Posted by the result thread after it stores a path; if the active slot's path is
				// empty, no picture is shown.
				if (StringUtils.checkNull(getCurImageCatchPath())) {
					showImage(curImgIndex == 1 ? img_1 : img_2, getCurImageCatchPath());
				}
				break;
			case 1:
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("news.userId", StringUtils.getString(App.getUserPar().get("id")));// userId
				// The category id comes from the launching intent's "typeId" extra and is sent
				// only when extras exist.
				if (getIntent().getExtras() != null) {
					params1.addBodyParameter("typeInfo.id", getIntent().getExtras().getString("typeId"));// 类别ID
				}
				params1.addBodyParameter("news.title", StringUtils.getString(edit_title.getText()));// 主题
				params1.addBodyParameter("news.content", StringUtils.getString(edit_content.getText()));// 内容

				// Each picture is attached only when its slot has a path; with only slot 2 filled,
				// just "imgs2" is sent.
				if (StringUtils.checkNull(theLarge1)) {
					params1.addBodyParameter("imgs", new File(theLarge1));
				}
				if (StringUtils.checkNull(theLarge2)) {
					params1.addBodyParameter("imgs2", new File(theLarge2));
				}

				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!addPost", params1, mHandler);
				break;
			case DialogUtils.SINGLE_CHOICE_LIST_DIALOG_507_Right:
				if (msg.obj != null) {
					Bundle mBundle = (Bundle) msg.obj;
					// The dialog returns the chosen label under "value", e.g. "相册选择", which sends
					// chooseImg to the gallery branch.
					chooseImg(StringUtils.getString(mBundle.getString("value")));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnIntent) {
		if (resultCode == RESULT_OK) {
			new Thread() {
				@Override
				public void run() {
					String selectedImagePath = "";
					// Camera results need no lookup, since their path was named before launch.
					if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
						setCurImageCatchPath(mCameraPath);
					}
					if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
						// A gallery result with no intent returns before message 400 is posted, so
						// nothing is redrawn.
						if (imageReturnIntent == null) {
							return;
						}

						Uri selectedImageUri = imageReturnIntent.getData();
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(selectedImageUri, ActivityTip.this);
						}
						// If the result has no URI, the empty starting value is stored, and case
						// 400 then shows no picture.
						if (selectedImagePath != null) {
							setCurImageCatchPath(selectedImagePath);
						}

					}

					Message msg = mHandler.obtainMessage();
					msg.what = 400;
					mHandler.sendMessage(msg);
				}
			}.start();

			super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		}
	}

}
