/*
 * Shows a settings screen whose rows open other screens, store pages, agreement pages, a support
 * email and a more-apps dialog, and whose two switches keep ready-state flags. onCreate loads the
 * "PRE_DEFAULT" preferences before initViews, because initViews reads the two string flags to set
 * each switch, label and state text. The checked-change listeners are attached only after that, so
 * the initial setChecked calls write nothing back. A remove-ad broadcast receiver is registered in
 * onCreate and unregistered in onDestroy; it hides the ad container that loadAds finds. Choosing a
 * player from the player list sends its result back here, and this activity then relaunches the
 * main screen.
 */
package com.lordavia.common.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.xunfei.XunFeiWebActivity;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.MyApp;
import com.lordavia.common.share.StoreLauncher;
import com.lordavia.drum.AudioListActivity;
import com.lordavia.drum.MainActivity;
import com.lordavia.drum.MetronomeActivity;
import com.lordavia.drum.PlayerListActivity;
import com.lordavia.realdrumsolo.cn.R;
import com.lordavia.userdatacollection.core.utils.WebViewActivity;

import java.util.List;

/**
 * One shared OnClickListener handles most rows, and onClick dispatches on the clicked view's id.
 */
public class SettingActivity extends BaseActivity implements OnClickListener {
	private TextView commentView;

	private TextView proView;
	private Toolbar toolbar;
	private TextView moreAppView;
	/**
	 * Each state text view is paired with one switch and always shows text matching that switch's
	 * checked state.
	 */
	private TextView audiosView, bangReadyStateView, dcReadyStateView;
	private TextView playerView;
	private TextView metronomeView;// 节拍器
	private Switch bangReadySwitch, dcReadySwitch;
	private LinearLayout adsLayout, buyLayout;
	private RelativeLayout bangReadyLayout, dcReadyLayout;
	/**
	 * Assigned in onCreate before initViews runs. It holds "bang_ready_state" and "dc_ready_state"
	 * as the strings "0" or "1".
	 */
	private SharedPreferences prefs;
	private TextView newbieView;// 新手必看
	private View ringtoneStoreView;

	/**
	 * adsLayout is assigned in loadAds during initViews, and the receiver is registered only after
	 * that, so the field is set by the time a broadcast arrives.
	 */
	private BroadcastReceiver hideAdReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastHelper.actionRemoveAd)) {
				adsLayout.setVisibility(View.GONE);
			}

		}
	};

	/**
	 * Inflates a view with four entries and maps them, in order, to indexes 0 to 3 of openMoreApp.
	 * The listeners are attached after show() on the same inflated instance, so they still apply
	 * to the displayed dialog.
	 */
	private void showMoreAppDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.more_app_view, null);
		builder.setView(textEntryView);
		builder.show();
		textEntryView.findViewById(R.id.more1).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMoreApp(0);
					}
				});
		textEntryView.findViewById(R.id.more2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMoreApp(1);
					}
				});
		textEntryView.findViewById(R.id.more3).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMoreApp(2);
					}
				});
		textEntryView.findViewById(R.id.more4).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMoreApp(3);
					}
				});
	}

	/**
	 * 打开某个App
	 *
	 * @param position
	 */
	private void openMoreApp(int position) {
		// 应该要和vip和专业版区分下：

		String packageName = null;// 包名

		// Picks a package id for indexes 0 to 3 from one of two sets, depending on the VIP or pro
		// build checks. Any other index leaves packageName null, and it is passed on unchanged.
		if (MyApp.isVipBuild() || MyApp.isProVersion()) {

			if (position == 0) {
				packageName = "com.example.classicpiano";
			} else if (position == 1) {
				packageName = "com.example.realclassicalguitar";
			} else if (position == 2) {
				packageName = "com.example.realbassguitar";

			} else if (position == 3) {
				packageName = "com.example.beatlooper";
			}
		} else {
			if (position == 0) {
				packageName = "com.lordavia.classicpiano.cn";
			} else if (position == 1) {
				packageName = "com.lordavia.realclassicalguitar.cn";
			} else if (position == 2) {
				packageName = "com.lordavia.realbassguitar.cn";

			} else if (position == 3) {
				packageName = "com.lordavia.beatlooper.cn";
			}
		}
		// This runs after the first choice and replaces it whenever isDemoBuild() is true. A build
		// that is both VIP and demo therefore gets the demo set.
		if (MyApp.isDemoBuild()) {

			if (position == 0) {
				packageName = "com.lordavia.classicpiano";
			} else if (position == 1) {
				packageName = "com.lordavia.realclassicalguitar.cn";
			} else if (position == 2) {
				packageName = "com.lordavia.realbassguitar.cn";

			} else if (position == 3) {
				packageName = "com.lordavia.beatlooper.cn";
			}
		}

		StoreLauncher.rateApp(this, packageName);
	}

	/**
	 * Builds "KEY=value" lines for the support email. A typical result is
	 * "ANDROID_VERSION=…\nAPP_VERSION_NAME=…\nAPP_NAME=…\nBRAND=…\nPHONE_MODEL=…\n".
	 */
	private String buildDeviceInfo() {
		StringBuilder strbuild = new StringBuilder();

		strbuild.append("ANDROID_VERSION=");
		strbuild.append(android.os.Build.VERSION.RELEASE);
		strbuild.append("\n");

		strbuild.append("APP_VERSION_NAME=");
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			strbuild.append(packageInfo.versionName);

			strbuild.append("\n");
			strbuild.append("APP_NAME=");

			strbuild.append(getString(packageInfo.applicationInfo.labelRes));
		} catch (NameNotFoundException e) {
			// 取不到包信息时省略版本和应用名
		}
		strbuild.append("\n");

		strbuild.append("BRAND=");
		strbuild.append(android.os.Build.BRAND);
		strbuild.append("\n");

		strbuild.append("PHONE_MODEL=");
		strbuild.append(android.os.Build.MODEL);
		strbuild.append("\n");

		return strbuild.toString();
	}

	/**
	 * The "exit_menu" strategy fills the ad container only when it exists and reports isShow().
	 * Otherwise the container is collapsed with GONE, so it takes up no space.
	 */
	private void loadAds() {

		adsLayout = findViewById(R.id.lvAds);
		AdStrategy ad = AdManager.getInstance().getStrategy("exit_menu");
		if (ad != null && ad.isShow()) {
			adsLayout.setVisibility(View.VISIBLE);
			AdBinder.of(ad).showIn(adsLayout);
		} else {
			// 是否隐藏adView
			adsLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Requires prefs to be set already. Every view lookup here depends on setContentView having
	 * run first in onCreate.
	 */
	private void initViews() {
		onExitRequested();
		getIntent();

		newbieView = findViewById(R.id.tv_newbie);
		newbieView.setOnClickListener(this);

		dcReadySwitch = findViewById(R.id.dc_ready_sw);
		dcReadyStateView = findViewById(R.id.dc_ready_state);
		dcReadyLayout = findViewById(R.id.dc_ready_rl);
		dcReadySwitch = findViewById(R.id.dc_ready_sw);
		dcReadyLayout.setOnClickListener(this);
		// A missing key defaults to "1", which means unchecked. Any stored value other than "1"
		// shows the switch as checked.
		if (prefs.getString("dc_ready_state", "1").equals("1")) {
			dcReadySwitch.setChecked(false);
			dcReadyStateView.setText(R.string.recording_ready_state_false);
		} else {
			dcReadySwitch.setChecked(true);
			dcReadyStateView.setText(R.string.recording_ready_state_true);
		}

		bangReadyStateView = findViewById(R.id.bang_ready_state);
		bangReadyLayout = findViewById(R.id.bang_ready_rl);
		bangReadySwitch = findViewById(R.id.bang_ready_sw);
		bangReadyLayout.setOnClickListener(this);
		if (prefs.getString("bang_ready_state", "1").equals("1")) {
			bangReadySwitch.setChecked(false);
			bangReadyStateView.setText(R.string.recording_ready_state_false);
		} else {
			bangReadySwitch.setChecked(true);
			bangReadyStateView.setText(R.string.recording_ready_state_true);
		}
		// Runs before the remove-ad receiver is registered in onCreate, so adsLayout is never null
		// when a broadcast is handled.
		loadAds();

		findViewById(R.id.tv_user_agreement).setOnClickListener(this);
		findViewById(R.id.tv_privacy_agreement).setOnClickListener(this);

		buyLayout = findViewById(R.id.ll_buy);
		LinearLayout moreLayout = findViewById(R.id.moreapps);

		commentView = findViewById(R.id.tv_comment);
		proView = findViewById(R.id.llPGetPro);
		moreAppView = findViewById(R.id.tv_moreapp);
		audiosView = findViewById(R.id.tv_audios);
		playerView = findViewById(R.id.tv_player);
		metronomeView = findViewById(R.id.tv_metronome);
		getSharedPreferences("date", Context.MODE_PRIVATE);
		toolbar = findViewById(R.id.toolbar_more);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentView.setOnClickListener(this);

		proView.setOnClickListener(this);
		moreAppView.setOnClickListener(this);
		audiosView.setOnClickListener(this);
		playerView.setOnClickListener(this);
		metronomeView.setOnClickListener(this);
		findViewById(R.id.tv_advice_problem).setOnClickListener(this);

		// When purchases are hidden, the whole buy block is removed. The pro row inside it stays
		// wired but cannot be seen.
		if (MyApp.isPurchaseHidden()) {
			buyLayout.setVisibility(View.GONE);
		}

		ringtoneStoreView = findViewById(R.id.goto_ringtone_store);
		ringtoneStoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XunFeiWebActivity.start(SettingActivity.this);
			}
		});
	}

	/**
	 * 通过邮件联系开发者
	 */
	private void sendAdviceEmail() {
		// Sends the device info plus a prompt as the body of a mailto: SENDTO intent. The activity
		// is launched only if at least one handler resolves, which avoids an
		// ActivityNotFoundException; otherwise a short toast is shown.
		Uri uri = Uri.parse("mailto:support@vendor.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
		String deviceInfo = buildDeviceInfo();
		intent.putExtra(Intent.EXTRA_TEXT, deviceInfo
				+ getString(R.string.prease_describe_adviceandproblem));// 邮件的内容
		List<ResolveInfo> resOfInfos = getPackageManager()
				.queryIntentActivities(intent, 0);
		if (resOfInfos != null && resOfInfos.isEmpty() == false) {
			startActivity(intent);
		} else {
			Toast.makeText(this, "no activity", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After the base timer reset, this screen also starts the splash activity with the
	 * resume-splash action.
	 */
	@Override
	protected void resetResumeTimer() {
		super.resetResumeTimer();
		openSplash();
	}

	/**
	 * 为设置界面打开闪屏
	 */
	public void openSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 is the player-list result, requested with request code 4 in onClick. The
		// data intent is read without a null check, so that result must carry an intent with a
		// "player" extra.
		if (resultCode == 4) {
			String player = data.getStringExtra("player");
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("player", player);
			startActivity(intent);
			// The main screen is started with the chosen player and this screen finishes, so it
			// does not stay on the back stack.
			finish();
		}
	}

	/**
	 * 设置界面中的监听事件
	 *
	 * @param v
	 */
	public void onClick(View v) {
		// Each branch matches one view id. A view with no matching id does nothing.
		if (v.getId() == R.id.tv_comment) {
			StoreLauncher.rateCurrentApp(this);
		} else if (v.getId() == R.id.tv_advice_problem) {
			sendAdviceEmail();
		} else if (v.getId() == R.id.llPGetPro) {
			StoreLauncher.openStorePage(this, "com.lordavia.realdrumsolo.pro");
		} else if (v.getId() == R.id.tv_moreapp) {
			showMoreAppDialog();
		} else if (v.getId() == R.id.tv_audios) {
			Intent intent = new Intent();
			intent.setClass(this, AudioListActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_player) {
			Intent intent = new Intent();
			intent.setClass(this, PlayerListActivity.class);
			// This is the only launch that expects a result; onActivityResult checks for result
			// code 4.
			startActivityForResult(intent, 4);
		} else if (v.getId() == R.id.tv_metronome) {
			Intent intent = new Intent();
			intent.setClass(this, MetronomeActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_newbie) {
			Intent intent = new Intent();
			intent.setClass(this, NewBieActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.tv_user_agreement) {
			WebViewActivity.start(this, "https://www.vendor.example/useragreement/", getString(R.string.user_agreement));
		} else if (v.getId() == R.id.tv_privacy_agreement) {
			WebViewActivity.start(this, "https://www.vendor.example/privacypolicy/", getString(R.string.privacy_policy));
		} else if (v.getId() == R.id.dc_ready_rl) {
			// Tapping the row toggles the switch. That fires the checked-change listener from
			// onCreate, which saves the flag and updates the text.
			dcReadySwitch.toggle();
		} else if (v.getId() == R.id.bang_ready_rl) {
			bangReadySwitch.toggle();
		}
	}

	/**
	 * 覆写onCreate，在该方法内进行初始化加载
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Must be assigned before initViews, which reads both flags right away.
		prefs = getSharedPreferences("PRE_DEFAULT",
				android.content.Context.MODE_PRIVATE);
		initViews();
		// The stored flag is the inverse of the checked state: checked writes "0" and unchecked
		// writes "1", which matches how initViews reads it. commit() writes synchronously, so the
		// value is stored before the text changes.
		bangReadySwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							Editor prefsEditor = prefs.edit();
							prefsEditor.putString("bang_ready_state", "0");
							prefsEditor.commit();
							bangReadyStateView
									.setText(R.string.recording_ready_state_true);
						} else {
							Editor prefsEditor = prefs.edit();
							prefsEditor.putString("bang_ready_state", "1");
							prefsEditor.commit();
							bangReadyStateView
									.setText(R.string.recording_ready_state_false);
						}
					}
				});

		// Uses the same inverted mapping for "dc_ready_state". For example, a user turning the
		// switch off stores "1", and on the next launch initViews shows it unchecked.
		dcReadySwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							Editor prefsEditor = prefs.edit();
							prefsEditor.putString("dc_ready_state", "0");
							prefsEditor.commit();
							dcReadyStateView
									.setText(R.string.recording_ready_state_true);
						} else {
							Editor prefsEditor = prefs.edit();
							prefsEditor.putString("dc_ready_state", "1");
							prefsEditor.commit();
							dcReadyStateView
									.setText(R.string.recording_ready_state_false);

						}
					}
				});

		// Paired with the unregister call in onDestroy. Registration comes after initViews so the
		// receiver can use adsLayout.
		BroadcastHelper.registerRemoveAdReceiver(hideAdReceiver);

		getIntent().getIntExtra("chord", 1);

	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate, so no broadcast reaches this activity after
		// it is destroyed.
		BroadcastHelper.unregisterReceiver(hideAdReceiver);
	}

	/**
	 * 重写父类中当后退按钮被按下的事件，退出当前Activity
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, finishes the screen. Repeats from a held
		// key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item finishes the screen, but the call still falls through to the
		// superclass, and its return value is what gets returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onStart() {
		super.onStart();
	}

}
