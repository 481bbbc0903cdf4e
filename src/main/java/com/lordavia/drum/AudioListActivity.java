/*
 * Lists audio files found at AudioPathUtils' MediaStore path in an EmptyRecyclerView and lets the
 * user delete them in bulk. AudioLoadTask migrates old audio files and queries the MediaStore on a
 * pool thread, then fills selectedMap with one false entry per item and passes the list to the
 * adapter. selectedMap is the same map the adapter was given. Tapping the selection text enters
 * check mode and selects all items; the Yes button confirms deletion through a dialog. The list
 * reloads after read permission is granted, when a delete or remove-ad broadcast arrives, and on
 * resume if the permission dialog is open and permission has been granted since.
 */
package com.lordavia.drum;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdHandler;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.drum.adapter.AudioListAdapter;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.minionscore.util.model.AudioItem;
import com.lordavia.realdrumsolo.cn.R;

import java.util.HashMap;
import java.util.List;

public class AudioListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onDestroy so that a permission result arriving afterwards does not show the tip
	 * dialog.
	 */
	private boolean destroyed=false;
	private AudioListAdapter adapter;
	private EmptyRecyclerView audioList;
	private TextView selectionText;
	private TextView selectionNoText;
	private Button   YesButton;
	private Button   NoButton;
	private LinearLayout selectView;
	/**
	 * Keyed by list position and shared with the adapter, so keys should run 0..n-1 in step with
	 * the adapter's items; loads and deletions rebuild it.
	 */
	private HashMap<Integer,Boolean> selectedMap    = new HashMap<Integer, Boolean>();
	private PermissionTipDialog      permissionDialog;

	private void initAds() {
		showFloatAd();
	}

	/**
	 * The handler is not kept, so this ad gets no pause, resume or destroy calls; the container
	 * becomes visible only when the strategy exists and allows showing.
	 */
	private void showFloatAd() {
		ViewGroup adContainer = findViewById(R.id.floatAd);
		AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
		if (adStrategy==null || !adStrategy.isShow()) {
			return;
		}
		adContainer.setVisibility(View.VISIBLE);
        AdHandler adHandler = AdBinder.createHandler(adStrategy);
		adHandler.show(adContainer);
	}

	private class AudioLoadTask extends AsyncTask<String, Integer, List<AudioItem>> {

		@Override
		protected List<AudioItem> doInBackground(String... params) {
			// Runs on the pool thread before the query, so migrated files are at the queried path
			// when it runs.
			AudioPathUtils.migrateOldAudios();
			return MediaStoreUtil.queryAudio(AudioPathUtils.getMediaStorePath(), null);
		}

		@Override
		protected void onPostExecute(List<AudioItem> audioItems) {
			// Runs on the UI thread and overwrites keys 0..size-1 with false before the adapter
			// sees the new list.
			for (int i=0;i<audioItems.size(); i++){
				selectedMap.put(i,false);
			}
			adapter.setData(audioItems);
		}
	}

	@Override
	protected void resetResumeTimer() {
		super.resetResumeTimer();
		startSplashResume();
	}

	public void resetSelection() {
		YesButton.setVisibility(View.GONE);
		NoButton.setVisibility(View.GONE);
		selectView.setVisibility(View.GONE);
		selectionText.setVisibility(View.VISIBLE);
		selectionNoText.setVisibility(View.INVISIBLE);
		adapter.deselectAll();
		adapter.setCheckMode(0);
		int size= selectedMap.size()-1;
		selectedMap.clear();
		for (int i=0;i<size; i++) {
			selectedMap.put(i, false);
		}
	}

	public  void startSplashResume()
	{
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back)
		{
			finish();
		}

	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_list);
		findViewById(R.id.back).setOnClickListener(this);
		onExitRequested();
		initAds();

		audioList = findViewById(R.id.audioListView);
		LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        TextView emptView=findViewById(R.id.audio_null);
        // The empty view is set before the adapter; setAdapter then checks the empty state against
        // the new adapter.
        audioList.setEmptyView(emptView);
		audioList.setLayoutManager(layoutManager);
		adapter = new AudioListAdapter(this, audioList,selectedMap,this);
		audioList.setAdapter(adapter);
		selectionText=findViewById(R.id.selection);
		selectionNoText=findViewById(R.id.selection_no);
		YesButton=findViewById(R.id.ly_btn_yes);
		NoButton=findViewById(R.id.ly_btn_no);
		selectView=findViewById(R.id.select_view);
		selectionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a load has put entries in the map, so an empty list cannot
				// enter selection mode.
				if (selectedMap.size()>0)
				{
					YesButton.setVisibility(View.VISIBLE);
					NoButton.setVisibility(View.VISIBLE);
					selectView.setVisibility(View.VISIBLE);
					selectionNoText.setVisibility(View.VISIBLE);
					selectionText.setVisibility(View.GONE);
					adapter.setCheckMode(1);
					adapter.selectAll();
				}
			}
		});
		selectionNoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the checks but stays in check mode; the Yes and No buttons remain
				// visible.
				selectionNoText.setVisibility(View.INVISIBLE);
				selectionText.setVisibility(View.VISIBLE);
				adapter.deselectAll();
			}
		});

		// Leaves selection mode fully: hides the action bar and sets check mode back to 0.
		NoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YesButton.setVisibility(View.GONE);
				NoButton.setVisibility(View.GONE);
				selectView.setVisibility(View.GONE);
				selectionText.setVisibility(View.VISIBLE);
				selectionNoText.setVisibility(View.INVISIBLE);
				adapter.deselectAll();
				adapter.setCheckMode(0);

			}
		});

		YesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(AudioListActivity.this)
						.setMessage(R.string.deleteDialog)
						.setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								selectionText.setVisibility(View.VISIBLE);
								selectionNoText.setVisibility(View.INVISIBLE);
								selectionText.setVisibility(View.VISIBLE);
								selectionNoText.setVisibility(View.INVISIBLE);
								// i walks the original positions, while selecteIndex tracks the
								// live adapter position, which does not advance after a removal
								// because the next item shifts into that slot. For items A, B, C
								// with B and C checked: i=0 is skipped and the index becomes 1;
								// i=1 removes B at 1, so C moves to 1; i=2 removes adapter item 1,
								// which is C.
								int CountSize = selectedMap.size();
								for (int i = 0, selecteIndex=0; i < CountSize; i++) {
									if (selectedMap.get(i)) {
										// Stops once the live index passes the adapter's remaining
										// items.
										if (selecteIndex >= adapter.getItemCount()) break;
										AudioItem item=adapter.getItem(selecteIndex);
										if (null!=item) {
											MediaStoreUtil.deleteMediaUri(item.getUri(),AudioListActivity.this);
											selectedMap.remove(i);
											adapter.removeItem(selecteIndex);
											// A toast appears for each deleted item, and another
											// appears after the loop.
											Toast.makeText(AudioListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT).show();
											continue;
										}
									}
									selecteIndex++;
								}
								// Rebuilds contiguous keys for the items left, all false; for
								// example, 3 items with 2 deleted leave only key 0.
								int size = selectedMap.size();
								selectedMap.clear();
								for (int i=0; i<size; i++) {
									selectedMap.put(i, false);
								}
								Toast.makeText(AudioListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT).show();
								adapter.setCheckMode(0);
								YesButton.setVisibility(View.GONE);
								NoButton.setVisibility(View.GONE);
								selectView.setVisibility(View.GONE);
							}


						})
						.setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				// The buttons exist only after show(), so their colours are set afterwards.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btn_color1));

			}
		});
		// Paired with the unregister call in onDestroy.
		BroadcastHelper.registerRemoveAdReceiver(receiver);

		//允许Android6.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
						RequestCodePermission);
			} else {
				new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} else {
			new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed=true;
		BroadcastHelper.unregisterReceiver(receiver);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A delete broadcast only reloads the list; a remove-ad broadcast also hides the view
			// with id ad, if one exists.
			if (intent.getAction().equals(BroadcastHelper.actionDeleteVideo)) {
				new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (intent.getAction().equals(BroadcastHelper.actionRemoveAd)) {
				new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				View view = findViewById(R.id.ad);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Ignores empty results, which occur when the request is cancelled, and requests from
		// other codes.
		if (permissions.length > 0 && grantResults.length > 0 && requestCode == RequestCodePermission) {
			if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// Keeps a second tip dialog from stacking on one already showing.
				if (permissionDialog != null && permissionDialog.isShowing()) return;
				StringBuilder permissionMsg = new StringBuilder();
				for (int i=0; i<permissions.length; i++) {
					// Only denied permissions add text; entries are joined with <br> because the
					// text goes through Html.fromHtml.
					if (grantResults[i] != PackageManager.PERMISSION_DENIED) continue;
					if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
						permissionMsg.append(getString(R.string.desc_write_external_storage));
					}
					if (i < permissions.length - 1) {
						permissionMsg.append(" <br> ");
					}
				}
				permissionDialog = new PermissionTipDialog(this);
				permissionDialog.setDescription(Html.fromHtml(permissionMsg.toString()));
				permissionDialog.setCallback(new PermissionTipDialog.PermissionCallback() {
					@Override
					public void onDenied() {
						// Declining in the tip dialog closes the activity, since the list cannot
						// load without read access.
						finish();
					}

					@Override
					public void onConfirmed() {
					}
				});
				if (!destroyed)
					permissionDialog.show();
			}
		}
	}

	/**
	 * Instance field, so it is initialized before onCreate uses it, even though it is declared
	 * later.
	 */
	private final int RequestCodePermission = 20;

	@Override
	protected void onResume() {
		super.onResume();
		// Handles the user granting permission, for example in system settings, while the tip
		// dialog is still open.
		if (permissionDialog != null && permissionDialog.isShowing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (checkPermission != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			permissionDialog.dismiss();
			new AudioLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
