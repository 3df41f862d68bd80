/*
 * Hosts six fragments declared in the layout and shows one at a time, switching on the radio
 * group's checked button. Other screens can request a tab by broadcasting CHANGE_TAB with a "tab"
 * extra. The receiver only records that request, and onResume applies it by clicking the matching
 * radio button, which then goes through onCheckedChanged. Pressing back opens a confirm dialog,
 * and its left-button message finishes every activity in App's stack.
 */
package com.lz.school;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.DialogUtils;

import org.nutz.lang.Strings;

/**
 * 程序入口
 * 
 */
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private static Fragment[] mFragments;
	public static String CHANGE_TAB = "com.ixvitro.school.changetab";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.addActivityStack(this);
		setContentView(R.layout.activity_main);
		initView();
	}

	private RadioGroup rd_group;

	protected void initView() {
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter mFilter = new IntentFilter(CHANGE_TAB);
		mFilter.addAction(CHANGE_TAB);
		registerReceiver(myBroadcastReceiver, mFilter);
		rd_group = (RadioGroup) findViewById(R.id.radio_group);
		rd_group.setOnCheckedChangeListener(this);
		mFragments = new Fragment[6];
		mFragments[0] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_1);
		mFragments[1] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_2);
		mFragments[2] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_3);
		mFragments[3] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_4);
		mFragments[4] = getSupportFragmentManager().findFragmentById(
				R.id.fragment_5);
		mFragments[5]= getSupportFragmentManager().findFragmentById(
				R.id.fragment_6);
		// Hiding all six fragments and then showing index 0 in one transaction starts the screen
		// on the first tab.
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).hide(mFragments[5])
				.show(mFragments[0]).commit();
	}

	private MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onDestroy() {
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogUtils.TWO_CHOICE_DIALOG_500_Left:
				// The count is read before the loop; entries leave the stack through App's destroy
				// callback, not through this loop.
				if (!App.mActivitiesStack.isEmpty()) {
					int len = App.mActivitiesStack.size();
					for (int i = 0; i < len; i++) {
						App.mActivitiesStack.get(i).finish();
					}
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unlisted ids keep ID 0, and the radio buttons cover only indices 0 to 4, so this method
		// never shows fragment 5 and only hides it.
		int ID = 0;
		switch (checkedId) {
		case R.id.radio_1:
			ID = 0;
			break;
		case R.id.radio_2:
			ID = 1;
			break;
		case R.id.radio_3:
			ID = 2;
			break;
		case R.id.radio_4:
			ID = 3;
			break;
		case R.id.radio_5:
			ID = 4;
			break;
		}
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).hide(mFragments[4]).hide(mFragments[5])
				.show(mFragments[ID]).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {

			// Returning true below consumes the back key so the activity is not finished directly;
			// the app closes only after the dialog's answer reaches mHandler.
			DialogUtils.twoChoiceDialog(mHandler, "您确定要离开吗?", "离开", "再看看",
					MainActivity.this);

			break;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	private int index = 0;
	private boolean isFresh = false;

	@Override
	protected void onResume() {
		if (isFresh) {
			// Maps index 0–3 to radio_1–radio_4 and any other value to radio_5, so a broadcast
			// with tab=7 clicks radio_5 and shows fragment 4.
			findViewById(
					index == 0 ? R.id.radio_1
							: index == 1 ? R.id.radio_2
									: index == 2 ? R.id.radio_3
											: index == 3 ? R.id.radio_4
													: R.id.radio_5)
					.performClick();
			// Reset so that a later resume without a new broadcast leaves the current tab alone.
			isFresh = false;
		}
		super.onResume();
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver stays registered until onDestroy, so it can fire in the background; the
			// tab switch waits for onResume through index and isFresh.
			if (intent != null) {
				if (Strings.equals(intent.getAction(), CHANGE_TAB)) {
					index = intent.getIntExtra("tab", 0);
					isFresh = true;
				}

			}
		}
	}

}
