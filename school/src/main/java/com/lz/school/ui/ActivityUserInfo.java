/*
 * Shows and edits the signed-in user's profile. Cached values from App.getUserPar fill the screen
 * first, then a profile request replaces the editable fields with the server's copy. Network
 * steps, replies and dialog choices all run through mHandler by message code: 5 loads the profile,
 * 1 submits the edits, 400 shows a picked image, and the request callback codes parse replies by
 * their flag. A new avatar comes from the camera or the gallery, and its path is kept in theLarge
 * so the save request can upload it as the img part.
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
import com.ixvitro.zzyutils.view.CustomToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityUserInfo extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	/**
	 * Unlike the injected fields, these are looked up in initView. Only fillValue writes to them.
	 */
	private TextView jifen,more_jifen_btn, name;
	@ViewInject(R.id.userinfo_head_img)
	private ImageView img_head;
	private ImageView mine_head_img;
	@ViewInject(R.id.userinfo_nikename)
	private EditText edit_name;
	@ViewInject(R.id.userinfo_sex)
	private EditText edit_sex;
	@ViewInject(R.id.userinfo_addr)
	private EditText edit_addr;
	@ViewInject(R.id.userinfo_tip)
	private EditText edit_tip;
	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_back;
	/**
	 * Both request codes come back to onActivityResult, which uses them to tell a gallery pick (0)
	 * from a camera capture (1).
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	/**
	 * Path of the chosen avatar. The worker thread in onActivityResult writes it, while case 400
	 * and case 1 read it on the main thread. An empty value means no new image, so no img part is
	 * sent.
	 */
	private String theLarge;
	/** 相机要写的文件，拍照返回成功才成为 theLarge */
	private String mCameraPath;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent from the onActivityResult thread once theLarge is set. The preview is skipped
			// when the path came back empty.
			case 400:
				if(StringUtils.checkNull(theLarge)){
					showImage(img_head, theLarge);
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// Replies whose code fails checkState show the server's msg text instead.
					// Either way the finally block closes the progress dialog.
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						// Flag 5 is what case 5 puts in its bundle. The save request in case 1
						// passes no bundle, and its success reply is handled as flag 0 by closing
						// the screen.
						if (flag==0) {
							Toast("信息修改成功");
							finish();
						}else if (flag==5) {
							HashMap<String, Object> maps = (HashMap<String, Object>) netHashMap.get("userInfo");
							edit_name.setText(StringUtils.getString(maps.get("nick")));
							// The server sends sex as a code: "1" shows as female and any other
							// value as male.
							edit_sex.setText(StringUtils.getString(maps.get("sex")).equals("1")?"女":"男");
							edit_addr.setText(StringUtils.getString(maps.get("address")));
							edit_tip.setText(StringUtils.getString(maps.get("signature")));
							showImage(img_head, StringUtils.getString(maps.get("avatar")),R.drawable.default_user_icon);
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} catch (Exception e) {
					// 返回为空、无法解析或缺少 userInfo 时不改动界面
					Toast("数据请求失败");
				} finally {
					dismissDialog();
				}
				break;
			// Sent by checkPar after all four fields pass. The nick and name parameters both take
			// the nickname field, and the sex text is turned back into "1" for female or "0" for
			// anything else.
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("user.id",StringUtils.getString(App.getUserPar().get("id")));
				params.addBodyParameter("user.nick", StringUtils.getString(edit_name.getText()));
				params.addBodyParameter("user.name", StringUtils.getString(edit_name.getText()));
				params.addBodyParameter("user.sex", StringUtils.getString(edit_sex.getText()).equals("女") ? "1" : "0");
				params.addBodyParameter("user.address",StringUtils.getString(edit_addr.getText()));
				params.addBodyParameter("user.signature",StringUtils.getString(edit_tip.getText()));
				// The image file is attached only when a camera or gallery path was recorded.
				if(StringUtils.checkNull(theLarge)){
					params.addBodyParameter("img", new File(theLarge));
				}
				handleHttp("正在修改...",false, HttpRequest.HttpMethod.POST, "general!changeuser",
						params, mHandler);
				break;
			// The avatar dialog reports the chosen label in the "value" entry of its bundle.
			// chooseImg treats "拍照" as camera and any other label as gallery.
			case DialogUtils.SINGLE_CHOICE_LIST_DIALOG_507_Right:
				if(msg.obj!=null){
					Bundle mBundle=(Bundle)msg.obj;
					chooseImg(StringUtils.getString(mBundle.getString("value")));
				}
				break;
			// Sent once from onCreate. The flag 5 bundle routes the reply to the branch that
			// overwrites the form.
			case 5:
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 5);
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("user.id",StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("",false, HttpRequest.HttpMethod.POST, "login!seluser",
						params, mHandler,bundle);
				break;
			// Closes the progress dialog and shows msg.obj as text for 1000 ms.
			case 2:
				dismissDialog();
				String cmsg = StringUtils.getString(StringUtils.getString(msg.obj));
				CustomToast.showToast(ActivityUserInfo.this, cmsg, 1000);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, and the injected views are used only
		// after it returns.
		setContentView(R.layout.activity_userinfo);
		super.onCreate(savedInstanceState);
		tv_title.setText("个人信息");
		initView();
		// The cached values appear at once. The reply to message 5 later replaces the nickname,
		// sex, address, signature and avatar in the form, but not the header name or points line.
		fillValue();
		mHandler.sendEmptyMessage(5);
	}

	public void initView() {
		mine_head_img = (ImageView) findViewById(R.id.mine_head_img);
		name = (TextView) findViewById(R.id.fragment_mines_head_name);
		jifen = (TextView) findViewById(R.id.fragment_mines_jifen);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void chooseImg(String str) {
		if (Strings.equals("拍照", StringUtils.getString(str))) {
			String savePath = "";
			// 判断是否挂载了SD卡
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				savePath = Const.BASE_IMG_CATCH_DIR + "imagecatch"
						+ File.separator;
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
			// Names have one-second resolution, so two captures within the same second get the
			// same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String fileName = "99school" + timeStamp + ".jpg";
			File out = new File(savePath, fileName);
			Uri uri = Uri.fromFile(out);
			// The camera writes to EXTRA_OUTPUT and returns no path, so the path is kept before
			// launching. It becomes theLarge only when the camera returns a photo.
			mCameraPath = savePath + fileName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
		} else {
			// Below KitKat a GET_CONTENT chooser is used, and from KitKat on a PICK on the
			// external image store. Both return under the gallery request code.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent();
				// 指定开启系统相册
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
		// Cancelled or failed results are ignored, and only successful ones reach the base class.
		if (resultCode == RESULT_OK) {
			// Path lookup runs off the main thread, and the result goes back through mHandler
			// because views may only be touched on the main thread.
			new Thread() {
				@Override
				public void run() {
					String selectedImagePath = "";
					// Nothing is looked up for the camera request, because its file was named
					// before the capture started.
					if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
						theLarge = mCameraPath;
					}
					if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
						if (imageReturnIntent == null) {
							return;
						}
						Uri selectedImageUri = imageReturnIntent.getData();
						// With no data URI the path stays empty. theLarge then becomes "", and
						// case 400 shows nothing.
						if (selectedImageUri != null) {
							selectedImagePath = ImageUtils.getImagePath(selectedImageUri, ActivityUserInfo.this);
						}
						if (null != selectedImagePath) {
							theLarge = selectedImagePath;
						}
					}
					Message msg=mHandler.obtainMessage();
					msg.what=400;
					mHandler.sendMessage(msg);
				}
			}.start();
			super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		}
	}

	/**
	 * Runs only while logged in. Sex "0" shows as male and any other stored value as female, and
	 * the points value is set in coloured HTML after the label.
	 */
	private void fillValue() {
		if (App.isLogin()) {
			edit_addr.setText(StringUtils.getString(App.getUserPar().get("address")));
			edit_name.setText(StringUtils.getString(App.getUserPar().get("name")));
			edit_sex.setText(Strings.equals("0", StringUtils.getString(App.getUserPar().get("sex")))?"男":"女");
			String imgPath=StringUtils.getString(App.getUserPar().get("avatar"));
			showImage(img_head, imgPath);
			showImage(mine_head_img, imgPath);
			name.setText(StringUtils.getString(App.getUserPar().get("name")));
			jifen.setText(Html.fromHtml("现有积分: <font color='#E06477'>"+StringUtils.getString(App.getUserPar().get("integral"))+"</font>"));
		}
	}
	
	@Override
	@OnClick({ R.id.user_info_level, R.id.user_info_upload, R.id.userinfo_head_img, R.id.common_head_right_img_back, R.id.common_head_right_img_right, R.id.fragment_mines_jifen_more })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.userinfo_head_img:
			DialogUtils.singleChoiceListDialog("请选择",new String []{"拍照","相册选择"},ActivityUserInfo.this,mHandler);
			break;
		case R.id.fragment_mines_jifen_more:
			Intent intent = new Intent(this, ActivityReciveScore.class);
			startActivity(intent);
			break;
		case R.id.user_info_upload:
			checkPar();
			break;
		case R.id.user_info_level:
			startActivity(new Intent(this,ActivityLevel.class));
			break;
		case R.id.common_head_right_img_back:
			finish();
			break;
		}
		super.onClick(view);
	}

	/**
	 * Checks nickname, sex, address and signature in that order. It stops at the first empty field
	 * with a prompt, and only sends message 1 when all four are filled.
	 */
	private void checkPar() {
		if (!StringUtils.checkNull(StringUtils.getString(edit_name.getText()))) {
			Toast("请输入昵称");
			return;
		} 
		if (!StringUtils.checkNull(StringUtils.getString(edit_sex.getText()))) {
			Toast("请输入性别");
			return;
		} 
		if (!StringUtils.checkNull(StringUtils.getString(edit_addr.getText()))) {
			Toast("请输入地址");
			return;
		} 
		if (!StringUtils.checkNull(StringUtils.getString(edit_tip.getText()))) {
			Toast("请输入签名");
			return;
		} 
		mHandler.sendEmptyMessage(1);
	}
}
