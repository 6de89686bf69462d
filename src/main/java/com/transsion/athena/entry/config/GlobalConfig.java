/*
 * Keeps process-wide upload settings in one lazily created instance, loaded from and written back
 * to an encrypted global.cfg file under the app's files directory. Most setters persist the whole
 * state at once by serializing it to JSON and saving it encrypted, so the fields survive restarts.
 * parseJson reads the same short-key format that toJson writes, and parseLegacyJson reads an older
 * format with hours, 1024-scaled thresholds and an integer flag. The key strings in keyPool are
 * mirrored as byte arrays in keyPoolBytes at the same positions.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;

import com.transsion.athena.cache.EncryptedFileIo;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;
import com.transsion.athena.storage.CacheManager;
import com.transsion.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalConfig {

    /**
     * -1 marks no push recorded yet; getPushStatus then reports 1.
     */
    private long lastPushTime = -1L;
    private long periodMillis = 43200000L; // 12 hours
    /**
     * Replaced only by positive values, since setThreshold ignores zero and negatives.
     */
    private long threshold = 150L * 1000L;  // 150KB
    /**
     * Also forwarded to CacheManager.setSizeLimit whenever it is set, including while loading.
     */
    private long maxSize = 0;

    private int retryCount = 0;
    private  long flushTime = 0;

    private boolean runOnce = true;

    private boolean disableFlag = false;

    private boolean deviceReported = false;

    private boolean deviceUploaded = false;

    private static GlobalConfig instance;

    /**
     * Persisted under "p"; keyPoolBytes holds each string's getBytes() result in the same order,
     * so index i refers to one key in both lists.
     */
    public List<String> keyPool = new ArrayList<>();

    public List<byte[]> keyPoolBytes = new ArrayList<>();

    private GlobalConfig() {

    }

    /**
     * Creates the folder if missing; needs AppContext to be initialized, as getContext throws
     * otherwise.
     */
    private static String getConfigPath() {
        String folder = AppContext.getContext().getFilesDir() + File.separator + Config.errorPath + File.separator;
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs(); // 创建文件夹及其父文件夹
        }
        return  folder + "global.cfg";
    }

    /**
     * The first call decrypts the saved file and parses it; because parseJson goes through the
     * saving setters, loading also rewrites the file. If the content is empty the defaults are
     * used.
     */
    public static GlobalConfig getInstance() {
        if (instance == null) {
            String content = EncryptedFileIo.loadEncrypted(new File(getConfigPath()));
            if (!TextUtils.isEmpty(content)) {
                 try {
                     instance = new GlobalConfig();
                     instance.parseJson(content);
                     // Rebuilt from keyPool so both lists stay index-aligned, one byte array per
                     // key string.
                     instance.keyPoolBytes.clear();
                     for (int i = 0; i < instance.keyPool.size(); i++) {
                         instance.keyPoolBytes.add( instance.keyPool.get(i).getBytes());
                     }
                } catch (Exception e) {
                     NetUtils.logger.error(android.util.Log.getStackTraceString(e));
                }
            }

            // Null here only when the loaded content was empty; an exception inside the try keeps
            // the instance created there, partly filled.
            if (instance ==null) {
                instance = new GlobalConfig();
            }

        }
        return instance;
    }

    public long getThreshold() {
        return threshold;
    }

    public void setThreshold(long threshold) {
        if (threshold > 0) {
            this.threshold = threshold;
            save();
        }
    }

    public boolean isRunOnce() {
        return runOnce;
    }

    public void setRunOnce(boolean runOnce) {
        this.runOnce = runOnce;
        save();
    }

    public void setLastPushTime(long lastPushTime) {
        this.lastPushTime = lastPushTime;
        save();
    }


    /**
     * Does not save on its own; the new period reaches the file with the next save by another
     * setter.
     */
    public void setPeriodMillis(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    // 1: time or period not set, 2: period has elapsed, 3: period not yet elapsed
    public int getPushStatus() {
        if (lastPushTime == -1 || periodMillis == -1) {
            return 1;
        }
        long now = System.currentTimeMillis();
        long delta = now - lastPushTime;
        return delta >= periodMillis ? 2 : 3;
    }

    public void setDisableFlag(boolean disableFlag) {
        this.disableFlag = disableFlag;
        save();
    }


    public boolean isDisableFlag() {
        return disableFlag;
    }

    public boolean isDeviceReported() {
        return deviceReported;
    }

    public void setDeviceReported(boolean deviceReported) {
        this.deviceReported = deviceReported;
        save();
    }

    public boolean isDeviceUploaded() {
        return deviceUploaded;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
        CacheManager.setSizeLimit(maxSize);
        save();
    }

    public long getMaxSize() {
        return maxSize;
    }


    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        save();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setFlushTime(long flushTime) {
        this.flushTime = flushTime;
        save();
    }

    public long getFlushTime() {
        return flushTime;
    }

    /**
     * Rewrites the whole file on each call, so loading through parseJson writes it up to eight
     * times.
     */
    private void save() {
        EncryptedFileIo.saveEncrypted(getConfigPath(), toJson());
    }

    /**
     * If building the JSON throws, the empty string is returned and save writes that instead.
     */
    private String toJson() {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pd", periodMillis);
            jsonObject.put("th", threshold);
            jsonObject.put("once", runOnce);
            jsonObject.put("pt", lastPushTime);
            jsonObject.put("ms", maxSize);
            jsonObject.put("rt", retryCount);
            jsonObject.put("ft", flushTime);
            jsonObject.put("dd", disableFlag);
            jsonObject.put("dr", deviceReported);
            JSONArray jsonArray = new JSONArray();
            for (String key : keyPool ) {
                jsonArray.put(key);
            }
            jsonObject.put("p", jsonArray);
            json = jsonObject.toString();
        } catch (Exception ignored) {
        }
        return json;
    }

    /**
     * Every key except "dr" and "p" is required: a missing one throws, and the fields set before
     * it remain, each already saved, while the rest keep their values. A saved non-positive "th"
     * is ignored by setThreshold.
     */
    public void parseJson(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = new JSONObject(content);
                setPeriodMillis(jsonObject.getLong("pd"));
                setThreshold(jsonObject.getLong("th"));
                setRunOnce(jsonObject.getBoolean("once"));
                setLastPushTime(jsonObject.getLong("pt"));
                setMaxSize(jsonObject.getLong("ms"));
                setRetryCount(jsonObject.getInt("rt"));
                setFlushTime(jsonObject.getLong("ft"));
                setDisableFlag(jsonObject.getBoolean("dd"));
                // Assigned directly, so no save happens here; optBoolean yields false when "dr" is
                // absent.
                deviceReported = jsonObject.optBoolean("dr");
                // Without "p" the current keys are kept. With "p", both lists are replaced.
                if (jsonObject.has("p")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("p");
                    keyPool.clear();
                    keyPoolBytes.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keyPool.add(jsonArray.getString(i));
                        keyPoolBytes.add(jsonArray.getString(i).getBytes());
                    }
                }
                // Saved again: the setters above saved before "dr" and "p" were read.
                save();
            }
        } catch (Exception e) {
            NetUtils.logger.error(android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the older format, in which "cv" is hours, "threshold" is in units of 1024 bytes and
     * "once" is 1 for true; other fields keep their values.
     */
    public void parseLegacyJson(String config) {
        try {
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                long cvHours = jsonObject.getLong("cv");
                // For example, cv 12 gives 12*60*60*1000 = 43200000, the default period; threshold
                // 150 gives 153600.
                setPeriodMillis(cvHours * 60 * 60 * 1000L);
                setThreshold(jsonObject.getLong("threshold") * 1024L);
                setRunOnce(jsonObject.getInt("once") == 1);
                if (jsonObject.has("p")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("p");
                    keyPool.clear();
                    keyPoolBytes.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        keyPool.add(jsonArray.getString(i));
                        keyPoolBytes.add(jsonArray.getString(i).getBytes());
                    }
                }

            }
        } catch (Exception e) {
            NetUtils.logger.error(android.util.Log.getStackTraceString(e));
        }
        // Outside the try, so the current state is written even for empty or unparsable input.
        save();
    }

}
