/*
 * Stores batches of log events as JSON array text in timestamped files under a per-project
 * external-storage folder, and later replays them. writeFile creates the folder, writes the batch,
 * and adds the batch's array length to mCurrentFileCount. It refuses further writes once that
 * count reaches mFileMaxCount. readFile parses every file in the folder, puts each array element
 * as a NeloEvent onto InternalNeloLog's queue, and deletes each file whether or not parsing
 * succeeded. The count is static, kept only in memory, and readFile never lowers it.
 */
package com.nhncorp.nelo2.android;

import android.os.Environment;
import android.text.TextUtils;

import com.nhncorp.nelo2.android.util.DLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;


/**
 * Crash Log를 외부 Storage 파일에 저장하고 읽어 들인다.
 */
public class FileHandler {
    private static final String TAG = FileHandler.class.getName();
    private static final String SAVEFOLDER = "LOGNCRASH_Android";
    private static final String SAVEFILE = "lnc_android_log.txt";

    /**
     * Set by createExternalStorage; writeFile builds file paths from it.
     */
    private static String mDataDir = null;
    /**
     * Number of events written in this process, compared against mFileMaxCount.
     */
    private static int mCurrentFileCount = 0;
    private static int mFileMaxCount = 2000;
    /**
     * /LOGNCRASH_Android/projectName/ 디렉토리를 생성한다.
     *
     * @param projectName 프로젝트명
     * @return 생성성공 여부 
     */
    private static boolean createExternalStorage(String projectName) {
        // The folder layout is external storage / LOGNCRASH_Android / projectName, and mkdirs also
        // creates missing parent folders.
        String rootDir = Environment.getExternalStorageDirectory() + File.separator + SAVEFOLDER;
        File rootFile = new File(rootDir);
        boolean success = true;
        // success stays true when the folder already exists.
        if (rootFile.exists() == false) {
            success = rootFile.mkdirs();
        }
        if (success == false) {
            DLog.i(TAG, "Make root directory failed : " + rootFile.getAbsolutePath());
            return false;
        }

        mDataDir = rootDir + File.separator + projectName;
        File dataFile = new File(mDataDir);
        if (dataFile.exists() == false) {
            success = dataFile.mkdirs();
        }

        if (success == false) {
            DLog.i(TAG, "Make data directory failed");
            return false;
        }
        DLog.i(TAG, "Data file getAbsolutePath : " + dataFile.getAbsolutePath());

        return true;
    }

    /**
     * /LOGNCRASH_Android/projectName/ 디렉토리의 모든 파일을 읽는다. 읽혀진 파일은 삭제된다. </br> 읽혀진 LOG를 내부 Message Queue에 추가한다.</br>
     *
     * @param projectName
     */
    static void readFile(String projectName) {
        if (TextUtils.isEmpty(projectName)) {
            return;
        }
        // The same path as createExternalStorage, built here because mDataDir is only set by a
        // write and may be null in this process.
        String saveFolder = Environment.getExternalStorageDirectory() + File.separator + SAVEFOLDER + File.separator + projectName;
        File readFile = new File(saveFolder);
        if (readFile == null || readFile.exists() == false) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        if (readFile.listFiles() == null) {
            return;
        }
        try {

            for (File file : readFile.listFiles()) {
                if (file.isFile() == false) {
                    continue;
                }
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // The buffer is sized to the whole file length, and the text is decoded with
                    // the default charset.
                    int readcount = (int) file.length();
                    byte[] buffer = new byte[readcount];
                    fis.read(buffer);
                    String result = new String(buffer);
                    if (TextUtils.isEmpty(result) == false) {
                        try {
                            JSONArray array = new JSONArray(result);
                            for (int i = 0; i < array.length(); i++) {
                                String output = array.getString(i);
                                // Each array element is one serialized event string, rebuilt into
                                // a NeloEvent and placed on the shared queue.
                                NeloEvent msg = new NeloEvent(output);
                                InternalNeloLog.getInstance().getQueue().put(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Deletion runs in finally, so a file is removed even after an IOException or
                    // malformed JSON and is never replayed twice.
                    deleteFile(file);
                }

            }
        } catch (SecurityException e) {
            DLog.i(TAG, saveFolder);
            e.printStackTrace();
        }

    }

    /**
     * 읽어 들인 파일을 디바이스에서 삭제한다.
     *
     * @param file 삭제를 원하는 파일
     * @return 삭제 여부
     */
    private static boolean deleteFile(File file) {
        // Returns true once deletion was attempted; the result of File.delete is not checked.
        if (file == null || file.exists() == false) {
            return false;
        }
        file.delete();
        return true;
    }

    /**
     * 저장된 Log 수가 mFileMaxCount보다 적을 경우 Log를 파일에 저장한다. <br/>
     *
     * @param projectName
     * @param log         Log JSON Array String
     */
    static void writeFile(String projectName, String log) {
        // This is checked before anything else. With 1990 stored and a limit of 2000, a batch of
        // 50 is still written and the count becomes 2040; the next call returns early.
        if (mCurrentFileCount >= mFileMaxCount) {
            DLog.i(TAG, "File Save : " + mCurrentFileCount);
            return;
        }
        if (TextUtils.isEmpty(projectName) || TextUtils.isEmpty(log)) {
            return;
        }

        if (createExternalStorage(projectName) == false) {
            return;
        }

        // Each call writes a new file named by the current millisecond timestamp, opened for
        // overwrite rather than append.
        String logPath = mDataDir + File.separator + System.currentTimeMillis() + "_" + SAVEFILE;
        File logFile = new File(logPath);
        FileOutputStream fos = null;
        OutputStreamWriter outStreamWriter = null;
        try {
            fos = new FileOutputStream(logFile, false);
            outStreamWriter = new OutputStreamWriter(fos);
            outStreamWriter.write(log);
            outStreamWriter.flush();
            outStreamWriter.close();
            try {
                // The count grows by the array's element count, parsed after the write. If the
                // text is not a JSON array, the file stays on disk but adds nothing to the count.
                JSONArray array = new JSONArray(log);
                mCurrentFileCount += array.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            DLog.i(TAG, "Could not parse malformed JSON");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DLog.i(TAG, "File Save : " + mCurrentFileCount);
    }

}
