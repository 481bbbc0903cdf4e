/*
 * Lists audio files from two player directories, newest first, and lets the user select and delete
 * them. FileLoadTask reads both directories off the main thread, then fills checkedItems with a
 * false flag per file and hands the list to PlayerListAdapter. The activity and adapter share
 * checkedItems as per-position selection state. Loading runs at creation when read-storage
 * permission is held, after that permission is granted, on resuming with the tip dialog open once
 * the permission is granted, and on delete or remove-ad broadcasts. Selection mode is switched
 * through setSelectMode, 1 for selecting and 0 for normal, together with the visibility of the
 * selection controls.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lordavia.ad.AdBinder;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.common.BroadcastHelper;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.widget.PermissionTipDialog;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.drum.adapter.PlayerListAdapter;
import com.lordavia.drum.utils.AudioPathUtils;
import com.lordavia.realdrumsolo.cn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PlayerListActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Shows the player_null view while the list has no items.
     */
    private EmptyRecyclerView fileList;
    private PlayerListAdapter adapter;
    
    private TextView selectionText, cancelText;
    private Button confirmButton, cancelButton;
    private LinearLayout selectionBar;
    private PermissionTipDialog permissionDialog;
    /**
     * Set in onDestroy so a late permission result does not show a dialog.
     */
    private boolean  destroyed = false;
    
    /**
     * Key is a list position, value whether that file is checked; shared with the adapter and
     * rebuilt after each load and delete.
     */
    private HashMap<Integer, Boolean> checkedItems = new HashMap<>();
    
    /**
     * Both actions reload the file list; the remove-ad action also hides the ad view if the layout
     * has one.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastHelper.actionDeleteVideo)) {
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(BroadcastHelper.actionRemoveAd)){
                new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View adView = findViewById(R.id.ad);
                
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };
    
    /**
     * Hides the selection controls, clears the adapter's selection, returns to mode 0 and rebuilds
     * the flags, e.g. 5 entries give false flags for keys 0 to 3.
     */
    public void resetSelectionMode() {
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        selectionBar.setVisibility(View.GONE);
        selectionText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.INVISIBLE);
        adapter.deselectAll();
        
        adapter.setSelectMode(0);
        int oldSize = checkedItems.size() - 1;
        checkedItems.clear();
        
        for (int i = 0; i < oldSize; i++) {
            checkedItems.put(i, false);
        }
    }
    
    private void setupAds() {
        loadFloatAd();
    }
    
    private void loadFloatAd() {
        ViewGroup floatAdLayout = findViewById(R.id.floatAd);
        // The float ad is shown only when a strategy exists for float_button and it says to show;
        // otherwise the layout's visibility is left as is.
        AdStrategy adStrategy = AdManager.getInstance().getStrategy("float_button");
        
        if (adStrategy != null && adStrategy.isShow()) {
            floatAdLayout.setVisibility(View.VISIBLE);
            AdBinder
              .create(adStrategy)
              .bindTo(floatAdLayout);
        }
    }
    
 
    
    @Override
    protected void resetResumeTimer() {
        super.resetResumeTimer();
        showSplash();
    }
    
    public void showSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("MVT_ACTION_RESUME_SPLASH_SHOW");
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        findViewById(R.id.back).setOnClickListener(this);
        onExitRequested();
        setupAds();
        
        fileList = findViewById(R.id.playerListView);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        TextView emptyView = findViewById(R.id.player_null);
        fileList.setEmptyView(emptyView);
        fileList.setLayoutManager(layoutManager);
        // The adapter gets the same checkedItems map that the delete loop reads.
        adapter = new PlayerListAdapter(this, fileList, checkedItems, this);
        fileList.setAdapter(adapter);
        
        selectionText = findViewById(R.id.selection);
        cancelText = findViewById(R.id.selection_no);
        confirmButton = findViewById(R.id.ly_btn_yes);
        cancelButton = findViewById(R.id.ly_btn_no);
        selectionBar = findViewById(R.id.select_view);
    
        selectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection mode opens only when at least one file has an entry, and starts with
                // every file selected.
                if (checkedItems.size() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    selectionBar.setVisibility(View.VISIBLE);
                    selectionText.setVisibility(View.GONE);
                    adapter.setSelectMode(1);
                    adapter.selectAll();
                }
            }
        });
        
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the selection but stays in selection mode.
                cancelText.setVisibility(View.INVISIBLE);
                selectionText.setVisibility(View.VISIBLE);
                adapter.deselectAll();
    
            }
        });
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves selection mode and clears the selection.
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                selectionBar.setVisibility(View.GONE);
                selectionText.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.INVISIBLE);
                adapter.deselectAll();
                adapter.setSelectMode(0);
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before deleting; the button colours are set after show
                // because getButton returns null until the dialog is created.
                AlertDialog dialog = new AlertDialog.Builder(PlayerListActivity.this)
                  .setMessage(R.string.deleteDialog)
                  .setPositiveButton(R.string.delete_yes, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          selectionText.setVisibility(View.VISIBLE);
                          cancelText.setVisibility(View.INVISIBLE);
                          selectionText.setVisibility(View.VISIBLE);
                          cancelText.setVisibility(View.INVISIBLE);
                          // i walks the flags by original index while newPosition tracks that
                          // file's current place in the shrinking adapter list: a deleted file is
                          // removed so the next one slides into newPosition, and only kept files
                          // advance it. For flags true, false, true over files A, B, C: A is
                          // deleted at 0, B is skipped and newPosition becomes 1, then C is
                          // deleted at 1.
                          int newPosition = 0;
                          for (int i = 0, size = checkedItems.size(); i < size; i++) {
                              if (checkedItems.get(i) && newPosition < adapter.getItemCount()) {
                                  File file = (File) adapter.getItem(newPosition);
                                  
                                  if (file != null) {
                                      file.delete();
                                      checkedItems.remove(i);
                                      adapter.removeItem(newPosition);
                                  } else {
                                      newPosition ++;
                                  }
                              } else {
                                  newPosition ++;
                              }
                          }
                          // Deleted keys were removed, so the remaining count rebuilds false flags
                          // from 0, e.g. 3 files with 2 deleted leave key 0.
                          int size = checkedItems.size();
                          checkedItems.clear();
                          
                          for (int i = 0; i < size; i++) {
                              checkedItems.put(i, false);
                          }
                          
                          adapter.setSelectMode(0);
                          Toast.makeText(PlayerListActivity.this, getResources().getString(R.string.delete_ly), Toast.LENGTH_SHORT)
                            .show();
                          confirmButton.setVisibility(View.GONE);
                          cancelButton.setVisibility(View.GONE);
                          selectionBar.setVisibility(View.GONE);
                      }
                  })
                  .setNegativeButton(R.string.delete_no, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                      }
                  }).show();
    
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.blue));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btn_color1));
            }
        });
        // Unregistered in onDestroy.
        BroadcastHelper.registerRemoveAdReceiver(storageReceiver);
    
        // Runtime permission applies from API 23; request code 20 is matched in
        // onRequestPermissionsResult, and older versions load at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
          checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        } else {
            new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        destroyed = true;
        BroadcastHelper.unregisterReceiver(storageReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press, not on auto-repeat, and true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { // 重写按下返回按钮事件
    
            finish();
            return true; // 返回true代表屏蔽BACK事件
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 20 with non-empty results.
        if (permissions.length > 0 && grantResults.length > 0) {
            if (requestCode == 20) {
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    
                    new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    
                    // Avoids a second tip dialog while one is showing; the message is HTML, with
                    // text added for a denied read-storage permission and br separators between
                    // entries.
                    if (permissionDialog == null || !permissionDialog.isShowing()) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < permissions.length; i++) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    sb.append(getString(R.string.desc_write_external_storage));
                                }
                                
                                if (i < permissions.length - 1) {
                                    sb.append(" <br> ");
                                }
                    
                            }
                        }
                        
                        // Denying in the dialog closes the screen; confirming does nothing here.
                        permissionDialog = new PermissionTipDialog(this);
                        permissionDialog.setDescription(Html.fromHtml(sb.toString()));
                        permissionDialog.setCallback(new PermissionTipDialog.PermissionCallback() {
                            @Override
                            public void onConfirmed() {
                            }
                
                            @Override
                            public void onDenied() {
                                finish();
                            }
                        });
            
                        // The dialog is not shown once the activity is destroyed.
                        if (destroyed) {
                            return;
                        }
            
                        permissionDialog.show();
                    }
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The permission may be granted elsewhere while the tip dialog is open; on return, if it
        // is now granted, the dialog is dismissed and files are loaded.
        if (permissionDialog != null && permissionDialog.isShowing()
          && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
    
            permissionDialog.dismiss();
    
            new FileLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    private class FileLoadTask extends AsyncTask<String, Integer, List<File>> {
        @Override
        protected List<File> doInBackground(String... params) {
            // Collects plain files from both directories; a null directory or a null listFiles
            // result adds nothing, and subdirectories are skipped.
            List<File> results = new ArrayList<>();
            File recordDir = AudioPathUtils.getPlayerDir(PlayerListActivity.this);
            
            if (recordDir == null) {
            } else {
                File[] files = recordDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            results.add(file);
                        }
                    }
                }
            }
    
            File externalDir = AudioPathUtils.getExternalPlayerDir(PlayerListActivity.this);
            if (externalDir == null) {
            } else {
                File[] files = externalDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            results.add(file);
                        }
                    }
                }
            }
            
            // Sorts newest first by lastModified; equal times keep their order because
            // Collections.sort is stable.
            Collections.sort(results, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() == o2.lastModified()) {
                        return 0;
                    }
                    
                    return 1;
                }
            });
            
            return results;
            
        }
        
        @Override
        protected void onPostExecute(List<File> files) {
            // Runs on the main thread, marking each new position unchecked before the adapter gets
            // the list.
            List<File> results = new ArrayList<>();
            results.addAll(files);
            
            for (int i = 0; i < results.size(); i++) {
                checkedItems.put(i, false);
            }
    
            adapter.setData(results);
        }
    }
}
