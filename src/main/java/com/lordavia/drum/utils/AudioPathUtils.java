/*
 * Works out and creates the folders the app reads and writes audio in, and registers recordings
 * with the system media store. Cache folders for decoded samples and recording temp files sit
 * under a "recorderDir" cache subfolder from MediaStoreUtil. Player and audio folders sit under an
 * app-named folder on external storage or in the public Music directory. getSamplePath maps a raw
 * sample resource id to a .pcm file in the decoded cache. migrateOldAudios and addToMediaStore
 * pass files to MediaStoreUtil.addAudioFile with the app name and the path from getMediaStorePath,
 * and share the "PRE_DEFAULT" preferences file for a one-time flag and that stored path.
 */
package com.lordavia.drum.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.lordavia.common.MyApp;
import com.lordavia.minionscore.util.LogUtil;
import com.lordavia.minionscore.util.MediaStoreUtil;
import com.lordavia.realdrumsolo.cn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and no state; every value that has to last between calls is kept in
 * the "PRE_DEFAULT" SharedPreferences.
 */
public class AudioPathUtils {

	/**
	 * Returns <recorderDir cache>/AudioDecodedCache and creates only that last folder with mkdir,
	 * since mkdir does not create parents. getSamplePath builds every sample path on this, so each
	 * lookup goes through it and may touch the file system.
	 */
	public static File getDecodedCacheDir(Context context){
		// Uses the same "recorderDir" name as getRecordTempDir, so AudioDecodedCache and
		// recordTemp share one parent.
		File decodedCacheDirParent = MediaStoreUtil.getCacheSubDir(context,"recorderDir");
		File decodedCacheDir = new File(decodedCacheDirParent, "AudioDecodedCache");
		if (decodedCacheDir==null || !decodedCacheDir.exists() ||!decodedCacheDir.isDirectory()){
			decodedCacheDir.mkdir();
		}
		return decodedCacheDir;
	}

	/**
	 * Returns <external storage root>/<app name>/Player, or null when the storage root does not
	 * exist. Each missing level is made one at a time because mkdir only creates the last element
	 * of a path.
	 */
	public static File getPlayerDir(Context context){
		File parent = Environment.getExternalStorageDirectory().getAbsoluteFile();
		// Adding an empty name after the separator leaves the external storage root path unchanged
		// once File normalises it.
		File rootFile = new File(parent + File.separator + "");
		if(!rootFile.exists()){
			return null;
		}
		// The folder name comes from the app_name_common string resource, so changing that string
		// moves the folder that is used.
		File savePathParent = new File(rootFile, context.getResources().getString(R.string.app_name_common));
		if(!savePathParent.exists()){
			savePathParent.mkdir();
		}
		File savePath = new File(savePathParent, "Player");
		if (savePath==null || !savePath.exists() ||!savePath.isDirectory()){
			savePath.mkdir();
		}
		return savePath;
	}

	/**
	 * Same layout and null rule as getPlayerDir but ending in Audios. migrateOldAudios scans this
	 * folder for recordings to move into the media store.
	 */
	public static File getAudiosDir(Context context){
		File parent = Environment.getExternalStorageDirectory().getAbsoluteFile();
		File rootFile = new File(parent + File.separator + "");
		if(!rootFile.exists()){
			return null;
		}
		File savePathParent = new File(rootFile, context.getResources().getString(R.string.app_name_common));
		if(!savePathParent.exists()){
			savePathParent.mkdir();
		}
		File savePath = new File(savePathParent, "Audios");
		if (savePath==null || !savePath.exists() ||!savePath.isDirectory()){
			savePath.mkdir();
		}
		return savePath;
	}

	public static File getExternalPlayerDir(Context context){
		// getExternalFilesDir can return null when shared storage is unavailable. That null is
		// passed to the caller unchanged, and mkdir is only tried on a non-null path.
		File savePath = context.getExternalFilesDir("Player");
		if (savePath!=null && (!savePath.exists() ||!savePath.isDirectory())){
			savePath.mkdir();
		}
		return savePath;
	}

	public static File getRecordTempDir(Context context){
		// Returns <recorderDir cache>/recordTemp, the sibling of AudioDecodedCache, and creates it
		// if it is missing.
		File recordTempDirParent = MediaStoreUtil.getCacheSubDir(context,"recorderDir");
		File recordTemp = new File(recordTempDirParent, "recordTemp");
		if (recordTemp ==null || !recordTemp.exists() ||!recordTemp.isDirectory()){
			recordTemp.mkdir();
		}
		return recordTemp;
	}

	/**
	 * 公有目录，用于存放录制的可被用户分享的音乐
	 */
	public static File getPublicAudiosDir(Context context){
		// Creates the public Music directory if absent, then builds <Music>/<app name>/Audios one
		// level at a time. Unlike getAudiosDir, this path never returns null.
		File musicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "");
		if(!musicDir.exists()){
			musicDir.mkdir();
		}
		File constAppNameDir = new File(musicDir, context.getResources().getString(R.string.app_name_common));
		if(!constAppNameDir.exists()){
			constAppNameDir.mkdir();
		}
		File savePath = new File(constAppNameDir, "Audios");
		if (savePath==null || !savePath.exists() ||!savePath.isDirectory()){
			savePath.mkdir();
		}
		return savePath;
	}

	/**
	 * get drum samples path
	 */
	public static String getSamplePath(int id,Context context){
		String [] res_path = {"drum_cabase","drum_clap","drum_closehh","drum_cowbell","drum_crash",
				"drum_kick","","drum_ride","drum_snare","","",""};

		// Each branch maps a raw resource id to a file named after that resource in the decoded
		// cache. For example, R.raw.rock_kick gives <cache>/rock_kick.pcm. The ids cover seven
		// name prefixes with twelve sounds each. The path is returned whether or not the file
		// exists yet.
		if (id == R.raw.drum_cabasa){
			return getDecodedCacheDir(context) + "/drum_cabasa.pcm";
		}
		if (id == R.raw.drum_clap){
			return getDecodedCacheDir(context) + "/drum_clap.pcm";
		}
		if (id == R.raw.drum_closehh){
			return getDecodedCacheDir(context) + "/drum_closehh.pcm";
		}
		if (id == R.raw.drum_cowbell){
			return getDecodedCacheDir(context) + "/drum_cowbell.pcm";
		}
		if (id == R.raw.drum_crash){
			return getDecodedCacheDir(context) + "/drum_crash.pcm";
		}
		if (id == R.raw.drum_kick){
			return getDecodedCacheDir(context) + "/drum_kick.pcm";
		}
		if (id == R.raw.drum_openhh){
			return getDecodedCacheDir(context) + "/drum_openhh.pcm";
		}
		if (id == R.raw.drum_ride){
			return getDecodedCacheDir(context) + "/drum_ride.pcm";
		}
		if (id == R.raw.drum_snare){
			return getDecodedCacheDir(context) + "/drum_snare.pcm";
		}
		if (id == R.raw.drum_tom1){
			return getDecodedCacheDir(context) + "/drum_tom1.pcm";
		}
		if (id == R.raw.drum_tom2){
			return getDecodedCacheDir(context) + "/drum_tom2.pcm";
		}
		if (id == R.raw.drum_tom3){
			return getDecodedCacheDir(context) + "/drum_tom3.pcm";
		}
		if (id == R.raw.dance_cabasa) {
			return getDecodedCacheDir(context) + "/dance_cabasa.pcm";
		}
		if (id == R.raw.dance_clap) {
			return getDecodedCacheDir(context) + "/dance_clap.pcm";
		}
		if (id == R.raw.dance_closehh) {
			return getDecodedCacheDir(context) + "/dance_closehh.pcm";
		}
		if (id == R.raw.dance_cowbell) {
			return getDecodedCacheDir(context) + "/dance_cowbell.pcm";
		}
		if (id == R.raw.dance_crash_cymbal) {
			return getDecodedCacheDir(context) + "/dance_crash_cymbal.pcm";
		}
		if (id == R.raw.dance_kick) {
			return getDecodedCacheDir(context) + "/dance_kick.pcm";
		}
		if (id == R.raw.dance_openhh) {
			return getDecodedCacheDir(context) + "/dance_openhh.pcm";
		}
		if (id == R.raw.dance_ride) {
			return getDecodedCacheDir(context) + "/dance_ride.pcm";
		}
		if (id == R.raw.dance_sanre) {
			return getDecodedCacheDir(context) + "/dance_sanre.pcm";
		}
		if (id == R.raw.dance_tom1) {
			return getDecodedCacheDir(context) + "/dance_tom1.pcm";
		}
		if (id == R.raw.dance_tom2) {
			return getDecodedCacheDir(context) + "/dance_tom2.pcm";
		}
		if (id == R.raw.dance_tom3) {
			return getDecodedCacheDir(context) + "/dance_tom3.pcm";
		}
		if (id == R.raw.hiphop_cabasa) {
			return getDecodedCacheDir(context) + "/hiphop_cabasa.pcm";
		}
		if (id == R.raw.hiphop_clap) {
			return getDecodedCacheDir(context) + "/hiphop_clap.pcm";
		}
		if (id == R.raw.hiphop_closehh) {
			return getDecodedCacheDir(context) + "/hiphop_closehh.pcm";
		}
		if (id == R.raw.hiphop_cowbell) {
			return getDecodedCacheDir(context) + "/hiphop_cowbell.pcm";
		}
		if (id == R.raw.hiphop_crash_cymabl) {
			return getDecodedCacheDir(context) + "/hiphop_crash_cymabl.pcm";
		}
		if (id == R.raw.hiphop_kick) {
			return getDecodedCacheDir(context) + "/hiphop_kick.pcm";
		}
		if (id == R.raw.hiphop_openhh) {
			return getDecodedCacheDir(context) + "/hiphop_openhh.pcm";
		}
		if (id == R.raw.hiphop_ride) {
			return getDecodedCacheDir(context) + "/hiphop_ride.pcm";
		}
		if (id == R.raw.hiphop_snare) {
			return getDecodedCacheDir(context) + "/hiphop_snare.pcm";
		}
		if (id == R.raw.hiphop_tom1) {
			return getDecodedCacheDir(context) + "/hiphop_tom1.pcm";
		}
		if (id == R.raw.hiphop_tom2) {
			return getDecodedCacheDir(context) + "/hiphop_tom2.pcm";
		}
		if (id == R.raw.hiphop_tom3) {
			return getDecodedCacheDir(context) + "/hiphop_tom3.pcm";
		}
		if (id == R.raw.percussion_cabasa) {
			return getDecodedCacheDir(context) + "/percussion_cabasa.pcm";
		}
		if (id == R.raw.percussion_clap) {
			return getDecodedCacheDir(context) + "/percussion_clap.pcm";
		}
		if (id == R.raw.percussion_closehh) {
			return getDecodedCacheDir(context) + "/percussion_closehh.pcm";
		}
		if (id == R.raw.percussion_cowbell) {
			return getDecodedCacheDir(context) + "/percussion_cowbell.pcm";
		}
		if (id == R.raw.percussion_crash_cymbal) {
			return getDecodedCacheDir(context) + "/percussion_crash_cymbal.pcm";
		}
		if (id == R.raw.percussion_kick) {
			return getDecodedCacheDir(context) + "/percussion_kick.pcm";
		}
		if (id == R.raw.percussion_openhh) {
			return getDecodedCacheDir(context) + "/percussion_openhh.pcm";
		}
		if (id == R.raw.percussion_ride) {
			return getDecodedCacheDir(context) + "/percussion_ride.pcm";
		}
		if (id == R.raw.percussion_snare) {
			return getDecodedCacheDir(context) + "/percussion_snare.pcm";
		}
		if (id == R.raw.percussion_tom1) {
			return getDecodedCacheDir(context) + "/percussion_tom1.pcm";
		}
		if (id == R.raw.percussion_tom2) {
			return getDecodedCacheDir(context) + "/percussion_tom2.pcm";
		}
		if (id == R.raw.percussion_tom3) {
			return getDecodedCacheDir(context) + "/percussion_tom3.pcm";
		}
		if (id == R.raw.rock_cabasa) {
			return getDecodedCacheDir(context) + "/rock_cabasa.pcm";
		}
		if (id == R.raw.rock_clap) {
			return getDecodedCacheDir(context) + "/rock_clap.pcm";
		}
		if (id == R.raw.rock_closehh) {
			return getDecodedCacheDir(context) + "/rock_closehh.pcm";
		}
		if (id == R.raw.rock_cowbell) {
			return getDecodedCacheDir(context) + "/rock_cowbell.pcm";
		}
		if (id == R.raw.rock_crash_cymbal) {
			return getDecodedCacheDir(context) + "/rock_crash_cymbal.pcm";
		}
		if (id == R.raw.rock_kick) {
			return getDecodedCacheDir(context) + "/rock_kick.pcm";
		}
		if (id == R.raw.rock_openhh) {
			return getDecodedCacheDir(context) + "/rock_openhh.pcm";
		}
		if (id == R.raw.rock_ride) {
			return getDecodedCacheDir(context) + "/rock_ride.pcm";
		}
		if (id == R.raw.rock_snare) {
			return getDecodedCacheDir(context) + "/rock_snare.pcm";
		}
		if (id == R.raw.rock_tom1) {
			return getDecodedCacheDir(context) + "/rock_tom1.pcm";
		}
		if (id == R.raw.rock_tom2) {
			return getDecodedCacheDir(context) + "/rock_tom2.pcm";
		}
		if (id == R.raw.rock_tom3) {
			return getDecodedCacheDir(context) + "/rock_tom3.pcm";
		}
		if (id == R.raw.kikaz_cabasa) {
			return getDecodedCacheDir(context) + "/kikaz_cabasa.pcm";
		}
		if (id == R.raw.kikaz_clap) {
			return getDecodedCacheDir(context) + "/kikaz_clap.pcm";
		}
		if (id == R.raw.kikaz_closehh) {
			return getDecodedCacheDir(context) + "/kikaz_closehh.pcm";
		}
		if (id == R.raw.kikaz_cowbell) {
			return getDecodedCacheDir(context) + "/kikaz_cowbell.pcm";
		}
		if (id == R.raw.kikaz_crash_cymbal) {
			return getDecodedCacheDir(context) + "/kikaz_crash_cymbal.pcm";
		}
		if (id == R.raw.kikaz_kick) {
			return getDecodedCacheDir(context) + "/kikaz_kick.pcm";
		}
		if (id == R.raw.kikaz_openhh) {
			return getDecodedCacheDir(context) + "/kikaz_openhh.pcm";
		}
		if (id == R.raw.kikaz_ride) {
			return getDecodedCacheDir(context) + "/kikaz_ride.pcm";
		}
		if (id == R.raw.kikaz_snare) {
			return getDecodedCacheDir(context) + "/kikaz_snare.pcm";
		}
		if (id == R.raw.kikaz_tom1) {
			return getDecodedCacheDir(context) + "/kikaz_tom1.pcm";
		}
		if (id == R.raw.kikaz_tom2) {
			return getDecodedCacheDir(context) + "/kikaz_tom2.pcm";
		}
		if (id == R.raw.kikaz_tom3) {
			return getDecodedCacheDir(context) + "/kikaz_tom3.pcm";
		}
		if (id == R.raw.industromatic_cabasa) {
			return getDecodedCacheDir(context) + "/industromatic_cabasa.pcm";
		}
		if (id == R.raw.industromatic_clap) {
			return getDecodedCacheDir(context) + "/industromatic_clap.pcm";
		}
		if (id == R.raw.industromatic_closehh) {
			return getDecodedCacheDir(context) + "/industromatic_closehh.pcm";
		}
		if (id == R.raw.industromatic_cowbell) {
			return getDecodedCacheDir(context) + "/industromatic_cowbell.pcm";
		}
		if (id == R.raw.industromatic_crash_cymbal) {
			return getDecodedCacheDir(context) + "/industromatic_crash_cymbal.pcm";
		}
		if (id == R.raw.industromatic_kick) {
			return getDecodedCacheDir(context) + "/industromatic_kick.pcm";
		}
		if (id == R.raw.industromatic_openhh) {
			return getDecodedCacheDir(context) + "/industromatic_openhh.pcm";
		}
		if (id == R.raw.industromatic_ride) {
			return getDecodedCacheDir(context) + "/industromatic_ride.pcm";
		}
		if (id == R.raw.industromatic_snare) {
			return getDecodedCacheDir(context) + "/industromatic_snare.pcm";
		}
		if (id == R.raw.industromatic_tom1) {
			return getDecodedCacheDir(context) + "/industromatic_tom1.pcm";
		}
		if (id == R.raw.industromatic_tom2) {
			return getDecodedCacheDir(context) + "/industromatic_tom2.pcm";
		}
		if (id == R.raw.industromatic_tom3) {
			return getDecodedCacheDir(context) + "/industromatic_tom3.pcm";
		}
		// Any id not listed gives null, so callers must handle a sample that has no cache path.
		return null;
	}

	/**
	 * 迁移原有录音到系统媒体库
	 */
	public static void migrateOldAudios(){
		// Every context lookup here uses the application context, so this can run without an
		// Activity.
		Context context = MyApp.getAppContext();

		SharedPreferences preferences = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
		// The flag defaults to false, so the first run performs the migration and later runs
		// return at once.
		boolean isSaved = preferences.getBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER", false);
		if (isSaved){
			return;
		}
		// Collects regular files from the external Audios folder and then from the public Music
		// Audios folder. Subfolders and any name containing ".temp" are skipped. Calling these
		// getters also creates the folders if they are missing.
		List<File> oldAudioFiles = new ArrayList<>();
		File mainAudioDir = AudioPathUtils.getAudiosDir(MyApp.getAppContext());
		if (mainAudioDir != null) {
			File[] files =mainAudioDir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && !f.getName().contains(".temp")) {
						oldAudioFiles.add(f);
					}
				}
			}
		}

		mainAudioDir = AudioPathUtils.getPublicAudiosDir(MyApp.getAppContext());
		if (mainAudioDir != null) {
			File[] files =mainAudioDir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && !f.getName().contains(".temp")) {
						oldAudioFiles.add(f);
					}
				}
			}
		}

		// Delete follows addAudioFile in the same try, so a file is removed only when registration
		// did not throw. A failure is logged and the loop goes on to the next file.
		for (File f : oldAudioFiles) {
			try {
				String app_name = MyApp.getAppContext().getString(R.string.app_name_common);
				MediaStoreUtil.addAudioFile(f, MyApp.getAppContext(), app_name, getMediaStorePath());
				MediaStoreUtil.deleteRecursive(f);
			}catch (Exception e){
				LogUtil.error("saveOldAudioToContentResolver error.",e);
			}
		}
		// The flag is set after the loop even if some files failed, so files that failed are not
		// tried again on later runs. apply writes to disk asynchronously.
		preferences.edit().putBoolean("KEY_IS_SAVE_OLD_AUDIO_TO_CONTENTRESOLVER",true).apply();
	}

	/**
	 * 将录音加入到Content Resolver中
	 */
	public static Uri addToMediaStore(File soundFile) throws Exception{
		// Registers one recording under the app name and the stored media store path. Exceptions
		// from MediaStoreUtil reach the caller, whereas migrateOldAudios logs them.
		String app_name = MyApp.getAppContext().getString(R.string.app_name_common);
		return MediaStoreUtil.addAudioFile(soundFile, MyApp.getAppContext(), app_name, getMediaStorePath());
	}

	/**
	 * 获取录音保存到Media数据库的路径
	 */
	public static String getMediaStorePath(){
		// The first call stores the current app name as the path, and later calls return that
		// stored value. A different app_name_common string afterwards therefore does not change
		// where recordings are filed.
		SharedPreferences preferences = MyApp.getAppContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
		String mediaStorePath = preferences.getString("KEY_MEDIA_STORE_PATH",null);
		if (mediaStorePath == null){
			mediaStorePath = MyApp.getAppContext().getResources().getString(R.string.app_name_common);
			preferences.edit().putString("KEY_MEDIA_STORE_PATH",mediaStorePath).apply();
		}
		return mediaStorePath;
	}
}
