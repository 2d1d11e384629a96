/*
 * Keeps failed log entries as one JSON array in a single file under the app's files directory.
 * load and save read or replace the whole file, and append loads the array, adds one entry and
 * rewrites it. All three are static synchronized methods sharing the class lock, so append's
 * read-modify-write cannot interleave with another store call in this process.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import com.cyvirio.ace.common.config.ACESdkBase;
import com.cyvirio.ace.common.config.ACESdkFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전송 실패 로그(JSON 배열)를 앱 files 디렉터리의 BACKUP_PATH + FAILED_LOG_FILE 에 보관한다.
 * TaskQueue.onStop 이 이를 읽어 다시 전송한다.
 */
public final class FailedLogStore {
    private static final String TAG = "fls";

    private FailedLogStore() {
    }

    private static File getFile(final Context context) {
        // Plain string concatenation, so BACKUP_PATH and FAILED_LOG_FILE must carry their own path
        // separators.
        return new File(context.getFilesDir().getPath() + ACESdkBase.DefaultValues.BACKUP_PATH
                + ACESdkBase.DefaultValues.FAILED_LOG_FILE);
    }

    /**
     * @return 저장된 실패 로그, 없거나 읽지 못하면 빈 배열
     */
    public static synchronized JSONArray load(final Context context) {
        final File file = getFile(context);
        if (!file.exists()) {
            return new JSONArray();
        }
        try {
            final StringBuilder sb = new StringBuilder();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                // Lines are joined without line breaks, which JSON parsing tolerates because line
                // breaks can only be whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
            // An existing but empty file reads as an empty array, not a parse error.
            return sb.length() == 0 ? new JSONArray() : new JSONArray(sb.toString());
        } catch (IOException | JSONException e) {
            RemoteLogger.logAssert(TAG, new ErrorReport(e, "실패 로그를 불러오는 과정에 예외 발생").toString());
            return new JSONArray();
        }
    }

    /**
     * 저장된 실패 로그를 주어진 배열로 덮어쓴다. 빈 배열이면 모두 지운다.
     */
    public static synchronized void save(final Context context, final JSONArray logs) {
        final File file = getFile(context);
        try {
            file.getParentFile().mkdirs();
            // false truncates the file, so each save replaces the earlier contents. An empty array
            // is written as [] and load returns it as an empty array.
            final Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            try {
                writer.write(logs.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            RemoteLogger.logAssert(TAG, new ErrorReport(e, "실패 로그를 저장하는 과정에 예외 발생").toString());
        }
    }

    /**
     * 작업의 onFailed 가 만든 실패 로그를 저장된 배열 끝에 더한다. SDK context 가 없으면 저장하지 않는다.
     */
    public static synchronized void append(final JSONObject failedLog) {
        final Context context = ACESdkFacade.getContext();
        if (null == context) {
            return;
        }
        final JSONArray logs = load(context);
        logs.put(failedLog);
        save(context, logs);
    }
}
