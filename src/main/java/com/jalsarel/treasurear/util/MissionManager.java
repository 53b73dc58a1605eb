/*
 * Keeps downloaded missions as ".png" zip archives in the mission root directory, unpacks them
 * into per-mission folders, and stores per-user task records as JSON in ConfigUtil. Download state
 * lives in two ";"-joined id lists under ConfigUtil keys, one for downloads in progress and one
 * for failed downloads. addDownloadingMission adds an id to the first list and starts the HTTP
 * download. onDownloadSuccess or onDownloadFailed then takes the id back out and rescans
 * localMissionList through initMissionPath. Both paths end in a DOWNLOADING_MISSION broadcast:
 * onDownloadFailed sends it directly, and on success it comes from unzipMission. Task records are
 * created by getTaskRecord, stamped by finishTask, and read by isTaskFinished, getMissionProgress
 * and updateTaskToServer.
 */
package com.jalsarel.treasurear.util;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.mission.MissionAllListSubFragment;
import com.jalsarel.webserverar.ar.GroupedTaskDescription;
import com.jalsarel.webserverar.ar.TaskDescription;
import com.jalsarel.webserverar.command.CmdUpdateTaskRecord;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.MissionRecord;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskRecord;
import com.jalsarel.webserverar.types.MissionRecordStatusType;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

public class MissionManager {

	/**
	 * Extra keys on the DOWNLOADING_MISSION broadcasts sent by onDownloadFailed and unzipMission.
	 */
	public static final String IsSuccess = "IsSuccess";// 是否成功
	public static final String IsFinished = "IsFinished"; // 是否完成
	public static final String MissionId = "MissionId";

	/**
	 * In-memory download progress per mission id, kept only for the life of the process and not
	 * stored in ConfigUtil.
	 */
	private static Map<String, Integer> progressMap = new HashMap<String, Integer>();

	/**
	 * Rebuilds localMissionList from the root directory. Each name ending in "png" maps its text
	 * before the first "." to the file length, e.g. "m42.png" of 2048 bytes gives m42 → 2048.
	 * mkdir runs first so the directory exists before it is listed.
	 */
	public static void initMissionPath() {

		TreasureApplication.getInstance().localMissionList.clear();
		String[] missions;
		File rootFolder = new File(TreasureApplication.getInstance().getMissionRootDir().getAbsolutePath());
		rootFolder.mkdir();

		missions = rootFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String path) {
				return path.endsWith("png");
			}
		});

		for (String mission : missions) {
			File missionFile = new File(
					TreasureApplication.getInstance().getMissionRootDir().getAbsolutePath() + File.separator + mission);

			TreasureApplication.getInstance().localMissionList.put(mission.substring(0, mission.indexOf(".")),
					missionFile.length());
		}

	}

	/**
	 * Returns the MissionInfo JSON that addDownloadingMission saved under each local archive's id.
	 * Archives without a saved value are skipped. Unlike initMissionPath, this does not create the
	 * root directory.
	 */
	public static List<MissionInfo> getLocalMissions() {
		String[] missions;
		File rootFolder = new File(TreasureApplication.getInstance().getMissionRootDir().getAbsolutePath());

		missions = rootFolder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String path) {
				return path.endsWith("png");
			}
		});

		List<MissionInfo> lstMissionInfo = new ArrayList<MissionInfo>();
		// Same date format as the writer in addDownloadingMission, so dates round-trip.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		for (String mission : missions) {
			String miId = mission.substring(0, mission.indexOf("."));
			String missionValue = ConfigUtil.getValue(miId);
			if (missionValue == null || "".equals(missionValue)) {
				continue;
			}
			lstMissionInfo.add(gson.fromJson(missionValue, MissionInfo.class));
		}
		return lstMissionInfo;
	}

	public static void cleanDownloadRecord() {
		ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOADING_MISSION, "");
		ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION, "");
	}

	/**
	 * Drops from localMissionList each mission whose local archive length differs from the size in
	 * newList, so a partial or outdated file counts as not downloaded.
	 */
	public static void checkMission(List<MissionInfo> newList) {
		initMissionPath();
		for (MissionInfo mInfo : newList) {
			if (TreasureApplication.getInstance().localMissionList.containsKey(mInfo.getMiId())) {
				if (TreasureApplication.getInstance().localMissionList.get(mInfo.getMiId()).longValue() != mInfo.getMiSize()
						.intValue()) {
					TreasureApplication.getInstance().localMissionList.remove(mInfo.getMiId());
				}
			}
		}
	}

	public static boolean isMissionFileExist(MissionInfo missionInfo) {
		File missionFile = new File(TreasureApplication.getInstance().getMissionRootDir().getAbsolutePath() + File.separator
				+ missionInfo.getMiId() + ".png");
		return missionFile.exists();
	}

	/**
	 * Saves the mission's JSON under its id for getLocalMissions, then appends the id to the
	 * downloading list. Appending "m2" to "" gives "m2", and to "m1" gives "m1;m2". The id is also
	 * cleared from the failed list before the download starts.
	 */
	public static void addDownloadingMission(MissionInfo mInfo) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		String mInfoValue = gson.toJson(mInfo);
		ConfigUtil.setValue(mInfo.getMiId(), mInfoValue);

		String value = ConfigUtil.getValue(ConfigUtil.KEY_DOWNLOADING_MISSION);
		// Membership is tested on the whole ids of the list.
		if (!Arrays.asList(value.split(";")).contains(mInfo.getMiId())) {
			if ("".equals(value))
				value = mInfo.getMiId();
			else
				value += ";" + mInfo.getMiId();
			ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOADING_MISSION, value);
		}
		removeDownloadFailed(mInfo.getMiId());
		TreasureHttpClient.downloadMission(mInfo);
	}

	/**
	 * The success broadcast is sent by unzipMission, on its own thread, only after unpacking
	 * finishes. Listeners therefore hear about success only once the files are usable.
	 */
	public static void onDownloadSuccess(String missionId) {
		removeMissionId(ConfigUtil.KEY_DOWNLOADING_MISSION, missionId);
		initMissionPath();

		Thread unzipThread = new Thread(new Runnable() {

			@Override
			public void run() {
				unzipMission(missionId);
			}
		});
		unzipThread.start();
	}

	/**
	 * Moves the id from the downloading list to the failed list, with the same append rule as
	 * addDownloadingMission. It then broadcasts IsFinished true and IsSuccess false.
	 */
	public static void onDownloadFailed(String missionId) {
		removeMissionId(ConfigUtil.KEY_DOWNLOADING_MISSION, missionId);

		String value = ConfigUtil.getValue(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION);
		if (!Arrays.asList(value.split(";")).contains(missionId)) {
			if ("".equals(value))
				value = missionId;
			else
				value += ";" + missionId;
			// Trims separators the stored value may already carry at either end, so the list never
			// starts or ends with ";".
			if (value.startsWith(";")) {
				value = value.substring(1);
			}
			if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1);
			}
			ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION, value);
		}
		initMissionPath();
		Intent msgIntent = new Intent(IntentFilterUtil.DOWNLOADING_MISSION);
		msgIntent.putExtra(MissionId, missionId);
		msgIntent.putExtra(IsFinished, true);
		msgIntent.putExtra(IsSuccess, false);
		TreasureApplication.getInstance().sendBroadcast(msgIntent);
	}

	private static void removeDownloadFailed(String missionId) {
		removeMissionId(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION, missionId);
	}

	/**
	 * Removes the whole id from the ";"-joined list stored under key, e.g. "a;b;c" minus "b" gives
	 * ";a;c;", then "a;c" once the leading and trailing ";" are trimmed.
	 */
	private static void removeMissionId(String key, String missionId) {
		// Wrapping the value in ";" lets the first and last ids match ";id;" like middle ones.
		// Matching with both separators keeps removing "m1" from touching "m10".
		String value = (";" + ConfigUtil.getValue(key) + ";").replace(";" + missionId + ";", ";").replace(";;", ";");
		if (value.startsWith(";")) {
			value = value.substring(1);
		}
		if (value.endsWith(";")) {
			value = value.substring(0, value.length() - 1);
		}
		ConfigUtil.setValue(key, value);
	}

	/**
	 * "".split(";") yields one empty string, so an empty stored list returns [""] rather than an
	 * empty list; the same holds for getDownloadFailedMission.
	 */
	public static List<String> getDownloadingMission() {
		String value = ConfigUtil.getValue(ConfigUtil.KEY_DOWNLOADING_MISSION);
		List<String> result = new ArrayList<String>();
		for (String missionId : value.split(";")) {
			result.add(missionId);
		}
		return result;
	}

	public static List<String> getDownloadFailedMission() {
		String value = ConfigUtil.getValue(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION);
		List<String> result = new ArrayList<String>();
		for (String missionId : value.split(";")) {
			result.add(missionId);
		}
		return result;
	}

	public static void setProgress(String missionId, int progress) {
		progressMap.put(missionId, progress);
	}

	/**
	 * Ids never given a progress value report 0.
	 */
	public static int getProgress(String missionId) {
		return progressMap.get(missionId) == null ? 0 : progressMap.get(missionId);
	}

	/**
	 * Reads the downloaded ".png" as a zip archive into <root>/<missionId>. The folder is deleted
	 * and recreated first so files from an earlier unpack don't linger. Any exception, including
	 * an entry rejected by checkInsideFolder, ends in a failure broadcast and false; otherwise it
	 * broadcasts success and returns true.
	 */
	public static boolean unzipMission(String missionId) {

		String path = TreasureApplication.getInstance().getMissionRootDir().toString() + "/" + missionId + ".png";
		String target = TreasureApplication.getInstance().getMissionRootDir().toString() + "/" + missionId;
		File targetFolder = new File(target);
		deleteFolder(targetFolder);
		targetFolder.mkdirs();
		try {
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(path));
			ZipEntry zipEntry;
			String entryName = "";

			while ((zipEntry = inZip.getNextEntry()) != null) {
				entryName = zipEntry.getName();

				if (zipEntry.isDirectory()) {
					// strip the trailing slash from the directory entry name
					entryName = entryName.substring(0, entryName.length() - 1);
					// Every entry path is checked before anything is created, so names containing
					// ".." cannot write outside the mission folder.
					File folder = checkInsideFolder(targetFolder, new File(target + "/" + entryName));
					folder.mkdirs();
				} else {
					File file = checkInsideFolder(targetFolder, new File(target + "/" + entryName));
					File dir = file.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					file.createNewFile();

					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					// read returns -1 at the end of the current entry, not the archive, so each
					// file gets only its own entry's bytes.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}
			}
			inZip.close();

			Intent msgIntent = new Intent(IntentFilterUtil.DOWNLOADING_MISSION);
			msgIntent.putExtra(MissionId, missionId);
			msgIntent.putExtra(IsFinished, true);
			msgIntent.putExtra(IsSuccess, true);
			TreasureApplication.getInstance().sendBroadcast(msgIntent);

			return true;
		} catch (Exception e) {
			Intent msgIntent = new Intent(IntentFilterUtil.DOWNLOADING_MISSION);
			msgIntent.putExtra(MissionId, missionId);
			msgIntent.putExtra(IsFinished, true);
			msgIntent.putExtra(IsSuccess, false);
			TreasureApplication.getInstance().sendBroadcast(msgIntent);

			return false;
		}
	}

	/**
	 * Canonical paths resolve "..", so the check runs on real locations. The separator suffix
	 * stops "/root/m1x" from passing for base "/root/m1". The folder itself is also accepted.
	 */
	private static File checkInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("Zip entry is outside the target folder: " + file.getPath());
		}
		return file;
	}

	/**
	 * Depth-first recursive delete that stops at the first child it can't remove and returns
	 * false. For a missing path it returns whatever File.delete gives, which unzipMission ignores.
	 */
	public static boolean deleteFolder(File targetFolder) {
		if (targetFolder.isDirectory()) {
			String[] children = targetFolder.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteFolder(new File(targetFolder, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return targetFolder.delete();
	}

	public static String getMissionRoot(String missionId) {
		// The trailing separator lets getResourceUrl append resource names directly.
		return TreasureApplication.getInstance().getMissionRootDir() + File.separator + missionId + File.separator;
	}

	/**
	 * Reads Treasure.dat from the unpacked mission folder, joins its lines without newlines, and
	 * parses each item JSonUtil.parseJSonResult returns into a TaskInfo. A missing file or a
	 * read/parse error returns the tasks parsed so far, possibly none.
	 */
	public static List<TaskInfo> getTasksByMissionId(String missionId) {
		String taskFileName = "Treasure.dat";

		File file = new File(TreasureApplication.getInstance().getMissionRootDir() + File.separator + missionId + File.separator
				+ taskFileName);
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		if (file.isFile() && file.exists()) {
			InputStreamReader read = null;
			BufferedReader bufferedReader = null;
			try {
				read = new InputStreamReader(new FileInputStream(file), "utf-8");
				bufferedReader = new BufferedReader(read);
				StringBuilder taskInfo = new StringBuilder();
				String buffer = bufferedReader.readLine();
				while (buffer != null) {
					taskInfo.append(buffer);
					buffer = bufferedReader.readLine();
				}

				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				for (String item : JSonUtil.parseJSonResult(taskInfo.toString())) {
					list.add(gson.fromJson(item, TaskInfo.class));
				}

			} catch (Exception e) {
			} finally {
				try {
					bufferedReader.close();
					read.close();
				} catch (IOException e) {
				}
			}
		}
		return list;
	}

	/**
	 * Shuffles the tasks, then orderByPrerequisites moves prerequisites ahead of the tasks that
	 * need them.
	 */
	public static List<TaskInfo> getRandomTasksByMissionId(String missionId) {

		List<TaskInfo> list = getTasksByMissionId(missionId);

		if (list.size() > 1) {
			Collections.shuffle(list);
			list = orderByPrerequisites(list);
		}

		return list;
	}

	/**
	 * tiPreIndex is a ":"-joined list of prerequisite task ids. Each pass looks for a task whose
	 * prerequisite sits later in the list, swaps the two, and restarts; it ends after a pass with
	 * no swap. Example: [B(pre A), C, A] swaps positions 0 and 2 to give [A, C, B], and the next
	 * pass finds nothing to move.
	 */
	private static List<TaskInfo> orderByPrerequisites(List<TaskInfo> lstTasks) {

		int flag;
		do {
			flag = 0; // 定义是否调整的标记，false为没有交换
			for (int i = 0; i < lstTasks.size() - 1; i++) {
				TaskInfo currentTask = lstTasks.get(i);
				String preIndex = currentTask.getTiPreIndex();
				if (preIndex == null || "".equals(preIndex)) {
					continue;
				}
				String[] preTasks = preIndex.split(":");
				for (String pIndex : preTasks) {
					for (int j = i + 1; j < lstTasks.size(); j++)// 内层比较只需对数组中未排好顺序的元素进行
					{
						if (lstTasks.get(j).getTiId().equals(pIndex)) {

							print(lstTasks);

							Collections.swap(lstTasks, i, j);
							flag = 1;
							print(lstTasks);
							break;
						}
					}
					if (flag == 1)
						break;
				}
				if (flag == 1)
					break;
			}
			// 如果本次遍历flag没变，说明数组已经都排好序了，就不需要再继续遍历了
		} while (flag == 1);
		return lstTasks;
	}

	/**
	 * Logs the task ids in order under tag "[swap]"; orderByPrerequisites calls it before and
	 * after each swap.
	 */
	public static void print(List<TaskInfo> lstTasks) {
		String s = "";
		for (TaskInfo info : lstTasks) {
			s += info.getTiId() + " ";
		}
		Log.d("[swap]", s);
	}

	public static String getResourceUrl(String resourceName, String missionId) {
		return "file://" + getMissionRoot(missionId) + resourceName;
	}

	public static String getResourceUrlWithoutHead(String resourceName, String missionId) {
		return getMissionRoot(missionId) + resourceName;
	}

	/**
	 * Records are keyed by missionId+taskId+version+userId joined without separators. If none is
	 * stored, create false returns null; create true stores and returns a new record that starts
	 * now. The date format drops milliseconds, so stored times are whole seconds.
	 */
	public static TaskRecord getTaskRecord(String missionId, String taskId, int version, String userId, boolean create) {

		TaskRecord taskRecord = null;
		String value = ConfigUtil.getValue(missionId + taskId + version + userId);
		if ("".equals(value)) {
			if (!create)
				return null;

			taskRecord = new TaskRecord();
			taskRecord.setTrUiId(userId);
			taskRecord.setTrMiId(missionId);
			taskRecord.setTrTiId(taskId);
			taskRecord.setTrStartTime(new Date());
			taskRecord.setTrVersion(version);

			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			value = gson.toJson(taskRecord);
			ConfigUtil.setValue(missionId + taskId + version + userId, value);
		} else {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			taskRecord = gson.fromJson(value, TaskRecord.class);
		}
		return taskRecord;
	}

	/**
	 * Returns early once a finish time exists, so the first finish is the one kept. If no record
	 * exists it creates one first; the start then equals now and the duration comes out near 0.
	 */
	public static void finishTask(String missionId, String taskId, int version, String userId) {

		if (MissionManager.isTaskFinished(missionId, taskId, version, userId))
			return;

		String value = ConfigUtil.getValue(missionId + taskId + version + userId);
		if ("".equals(value)) {
			getTaskRecord(missionId, taskId, version, userId, true);
			value = ConfigUtil.getValue(missionId + taskId + version + userId);
		}
		if (!"".equals(value)) {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

			TaskRecord taskRecord = gson.fromJson(value, TaskRecord.class);
			taskRecord.setTrFinishTime(new Date());
			// Duration in whole seconds, e.g. start 10:00:00 and finish 10:02:30 give 150.
			taskRecord.setTrDuration((int) ((taskRecord.getTrFinishTime().getTime() - taskRecord.getTrStartTime().getTime()) / 1000L));

			value = gson.toJson(taskRecord);
			ConfigUtil.setValue(missionId + taskId + version + userId, value);
		}
	}

	/**
	 * Stores "taskId:count" under "OCCUPY"+missionId+version+userId. The count is 1 when the task
	 * differs from the stored one and 2 when it repeats. For example, T1 gives "T1:1", T1 again
	 * gives "T1:2", a third T1 stays "T1:2", and then T2 gives "T2:1".
	 */
	public static void updateLastOccupy(String missionId, int version, String userId, String taskId) {

		String id = "OCCUPY" + missionId + version + userId;

		String value = ConfigUtil.getValue(id);
		if ("".equals(value)) {
			ConfigUtil.setValue(id, taskId + ":1");
		} else {
			if (value.split(":")[0].equals(taskId)) {
				ConfigUtil.setValue(id, taskId + ":2");
			} else {
				ConfigUtil.setValue(id, taskId + ":1");
			}
		}

	}

	/**
	 * False only when the stored entry is this task with count 2, i.e. it was recorded by
	 * updateLastOccupy twice in a row; otherwise true.
	 */
	public static boolean checkLastOccupy(String missionId, int version, String userId, String taskId) {
		String id = "OCCUPY" + missionId + version + userId;

		String value = ConfigUtil.getValue(id);
		if ("".equals(value)) {
			return true;
		} else {

			String[] result = value.split(":");
			if (result[0].equals(taskId) && "2".equals(result[1])) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Sends only records that have a finish time, passing the stored JSON string unchanged as the
	 * request parameter. HTTP failures and parse errors are ignored.
	 */
	public static void updateTaskToServer(String missionId, String taskId, int version, String userId) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		String value = ConfigUtil.getValue(missionId + taskId + version + userId);

		TaskRecord taskRecord = gson.fromJson(value, TaskRecord.class);
		if (taskRecord == null || taskRecord.getTrFinishTime() == null) {
			return;
		}

		final CmdUpdateTaskRecord cmdUpdateTaskRecord = new CmdUpdateTaskRecord();
		cmdUpdateTaskRecord.getParams().put(CmdUpdateTaskRecord.TaskRecord, value);

		TreasureHttpClient.get(cmdUpdateTaskRecord, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					MissionRecord result = cmdUpdateTaskRecord.parseResult(JSonUtil.parseJSonResultString(responseBody));

					// 任务完成，通知任务列表刷新
					if (result.getMrStatus() == MissionRecordStatusType.FINISHED) {
						// Flags the mission list to reload on its next refresh check when the
						// server reports the whole mission finished.
						MissionAllListSubFragment.needRefresh = true;
					}
				} catch (BusinessException e1) {
				} catch (JSONException e) {// 发送数据不影响当前流程
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

	/**
	 * True only when a stored record exists and has a finish time.
	 */
	public static boolean isTaskFinished(String missionId, String taskId, int version, String userId) {
		TaskRecord taskRecord = null;
		String value = ConfigUtil.getValue(missionId + taskId + version + userId);
		if ("".equals(value)) {
			return false;
		} else {
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			taskRecord = gson.fromJson(value, TaskRecord.class);
			if (taskRecord.getTrFinishTime() != null)
				return true;
		}
		return false;
	}

	/**
	 * Parses the named JSON file in the unpacked mission folder. Returns null for a missing file
	 * or any read or parse error; getTaskDesc does the same for TaskDescription.
	 */
	public static GroupedTaskDescription getGroupedTaskDesc(String missionId, String descName) {
		File file = new File(TreasureApplication.getInstance().getMissionRootDir() + File.separator + missionId + File.separator
				+ descName);
		if (file.isFile() && file.exists()) {
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
				BufferedReader bufferedReader = new BufferedReader(read);
				StringBuilder descInfo = new StringBuilder();
				String buffer = bufferedReader.readLine();
				while (buffer != null) {
					descInfo.append(buffer);
					buffer = bufferedReader.readLine();
				}
				read.close();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				return gson.fromJson(descInfo.toString(), GroupedTaskDescription.class);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	public static TaskDescription getTaskDesc(String missionId, String descName) {
		File file = new File(TreasureApplication.getInstance().getMissionRootDir() + File.separator + missionId + File.separator
				+ descName);
		if (file.isFile() && file.exists()) {
			try {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
				BufferedReader bufferedReader = new BufferedReader(read);
				StringBuilder descInfo = new StringBuilder();
				String buffer = bufferedReader.readLine();
				while (buffer != null) {
					descInfo.append(buffer);
					buffer = bufferedReader.readLine();
				}
				read.close();
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				return gson.fromJson(descInfo.toString(), TaskDescription.class);
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Percentage of the mission's tasks that the current user, keyed by phone number, has
	 * finished. Integer division floors, so 2 of 3 gives 66. The finished != 0 guard also avoids
	 * dividing when there are no tasks, since then nothing can be finished.
	 */
	public static int getMissionProgress(String missionId, int version) {
		int progress = 0;
		List<TaskInfo> lstTaskInfo = getTasksByMissionId(missionId);
		int total = lstTaskInfo.size();
		int finished = 0;
		for (TaskInfo taskInfo : lstTaskInfo) {
			TaskRecord taskRecord = getTaskRecord(missionId, taskInfo.getTiId(), version, TreasureApplication.getInstance()
					.getUserInfo().getUiPhone(), false);

			if (taskRecord != null && taskRecord.getTrFinishTime() != null)
				finished += 1;
		}
		if (finished != 0) {
			progress = finished * 100 / total;
		}

		return progress;

	}

}
