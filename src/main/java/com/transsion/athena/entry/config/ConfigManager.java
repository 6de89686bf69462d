/*
 * Keeps the upload settings for each tid in two lists, tfgList and genList, and stores both as one
 * JSON document in app.cfg through EncryptedFileIo. On first use getInstance parses that file;
 * when the file yields empty text, it seeds tids 0 to 10 with default entries instead.
 * updateConfig merges settings from the server, and updateDataFlag and resetPushTime track upload
 * progress; these changes, like resetDefaults and resetPassword, end with save, which rewrites the
 * whole state. getPushStatus, getHashFilteredDuration, isCountLimitReached and getNetFlag read an
 * entry's PushConfig to decide whether and how to upload. getCipher picks a key index once and
 * caches an AesCipher on the entry.
 */
package com.transsion.athena.entry.config;

import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.cache.EncryptedFileIo;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;
import com.transsion.athena.upload.RecordProcessor;
import com.transsion.core.AppContext;
import com.transsion.core.device.GaidHelper;
import com.transsion.tracker.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    public static final String TAG = ConfigManager.class.getName();

    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static ConfigManager instance = null;

    /**
     * Entries from the stored "tfg" array, plus those that updateConfig and resetDefaults create.
     * collectRecords, findTidConfig and findByTidPrefix search only this list.
     */
    public List<EntryInfo> tfgList = new ArrayList<EntryInfo>();

    /**
     * Entries from the stored "gen" array, plus those getOrCreateConfig adds for unknown tids.
     * They serve as the fallback when a tid is not in tfgList, and updateConfig copies its
     * passwordIndex and dataFlag template from them.
     */
    public List<EntryInfo> genList = new ArrayList<EntryInfo>();

    private ConfigManager() {
    }

    /**
     * Returns <files dir>/<Config.errorPath>/app.cfg. It creates the folder first, so that a later
     * save has a place to write the file.
     */
    private static String getConfigPath() {
        String configFolderPath = AppContext.getContext().getFilesDir() + File.separator + Config.errorPath + File.separator;
        File configDir = new File(configFolderPath);
        if (!configDir.exists()) {
            configDir.mkdirs();
        }
        return configFolderPath + "app.cfg";
    }

    /**
     * When the stored text is non-empty, a new instance parses it. When the text is empty, the
     * instance gets default entries for tids 0 to 10 with push duration 0, and that step saves the
     * file.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            String configs = EncryptedFileIo.loadEncrypted(new File(getConfigPath()));
            if (!TextUtils.isEmpty(configs)) {
                try{
                    instance = new ConfigManager();
                    instance.parseConfigs(configs);
                    // The push interval of the last tfgList entry becomes the global session
                    // interval, following the order in which the entries were stored.
                    if (instance.tfgList.size() > 0) {
                        EntryInfo info = instance.tfgList.get(instance.tfgList.size() - 1);
                        Config.setSessionInterval(info.getPushConfig().getPushInterval());
                    }
                }catch (Exception e){
                    NetUtils.logger.error(Log.getStackTraceString(e));
                }
            }
            if (instance == null) {
                instance = new ConfigManager();
                instance.resetDefaults(0);
            }
        }
        return instance;
    }

    /**
     * Returns -1 when the push time or the duration is -1, 1 when at least pushDuration ms have
     * passed since pushTime, and 2 otherwise. Example: pushTime 1000, duration 600000 and now
     * 700000 give 699000 >= 600000, so the result is 1. An unknown tid gets a new genList entry
     * through getOrCreateConfig.
     */
    public int getPushStatus(int tid) {
        int result;
        long pushTime = getOrCreateConfig(tid).getPushConfig().getPushTime();
        long pushDuration = getOrCreateConfig(tid).getPushConfig().getPushDuration();
        NetUtils.logger.debug("tid config tid:" + tid
                +" "+getOrCreateConfig(tid).getPushConfig().toString());
        NetUtils.logger.debug("currentTime:" + System.currentTimeMillis() +
                " pushTime:" + pushTime +
                " pushDuration:" + pushDuration +
                " should to post data, out of Time is " + (System.currentTimeMillis() - pushTime >= pushDuration));
        // The -1 check comes first, so an unset time or duration is never compared as if it were a
        // real value.
        if (pushTime == -1 || pushDuration == -1) {
            result = -1;
        } else if (System.currentTimeMillis() - pushTime >= pushDuration) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Returns true only when uploadLimit is non-zero and attempts has reached it, so a limit of 0
     * means no limit. Example: limit 3 with 3 attempts gives true, and with 2 attempts gives
     * false.
     */
    public boolean isCountLimitReached(int tid) {
        PushConfig config = getOrCreateConfig(tid).getPushConfig();
        return (config.getUploadLimit() == 0 || config.getUploadLimit() > config.getAttempts()) ? false : true;
    }

    /**
     * Hands the processor each tfgList entry whose tid Config.isIdAllowed accepts and whose
     * dataFlag is not -1. genList entries are never processed. It always returns true.
     */
    public synchronized boolean collectRecords(RecordProcessor processor) {
        for (EntryInfo config : tfgList) {
            if (!Config.isIdAllowed(config.getEntryIndex())) {
                continue;
            }
            if (config.getPushConfig().getDataFlag() != -1) {
                processor.process(config);
            }
        }
        return true;
    }

    /**
     * Returns the entry's pushDuration, or -1 when this device falls outside sampling. That
     * happens when NetUtils.getMillisTail() exceeds urHash, or when the GAID bucket lies outside
     * the inclusive range gMin..gMax. Example: gMin 0, gMax 49 and a bucket of 72 give -1.
     */
    public long getHashFilteredDuration(int tid) {
        EntryInfo config = getOrCreateConfig(tid);
        long result = config.getPushConfig().getPushDuration();
        int urHash = config.getPushConfig().getUrHash();
        long millisTail = NetUtils.getMillisTail();
        // The bucket is the absolute value of the GAID string's hashCode modulo 100, compared
        // below with gMin and gMax.
        int gaidHash = Math.abs(GaidHelper.getGaid().hashCode()) % 100;
        NetUtils.logger.debug("local Hash: " + millisTail + "  config urHash: " + urHash);
        NetUtils.logger.debug(String.format(Locale.ENGLISH, "Local gaidHash = %s config gHash (%d, %d)", gaidHash, config.getPushConfig().getGMin(), config.getPushConfig().getGMax()));
        if (millisTail > urHash ||
                gaidHash < config.getPushConfig().getGMin() || gaidHash > config.getPushConfig().getGMax()) {
            result = -1;
            NetUtils.logger.debug("Because of the hash, Ignore this point true");
        }
        return result;
    }

    /**
     * BaseUploader.shouldUpload reads this flag: 1 needs Wi-Fi and 0 accepts any network.
     */
    public int getNetFlag(int tid) {
        return getOrCreateConfig(tid).getPushConfig().getNetWorkFlag();
    }

    /**
     * Records an upload result. It sets dataFlag and adds one attempt on the tfgList entry,
     * falling back to the genList entry. When neither exists, it reports code 204 instead. save
     * runs in every case.
     */
    public void updateDataFlag(int tid, int dataFlag) {
        EntryInfo config = findTidConfig(tid);
        if (config == null) {
            config = findGenConfig(tid);
        }
        if (config != null) {
            config.getPushConfig().setDataFlag(dataFlag);
            config.getPushConfig().incrementAttempts();
        } else {
            Config.getReporter().report(tid, 204, "tid:" + tid);
        }
        save();
    }

    /**
     * Opens a new push window for a tfgList entry. dataFlag becomes -1, so collectRecords skips
     * the entry; pushTime becomes now and attempts 0. A genList entry is left unchanged, but save
     * still runs.
     */
    public void resetPushTime(int tid) {
        EntryInfo config = findTidConfig(tid);
        if (config != null) {
            config.getPushConfig().setDataFlag(-1);
            config.getPushConfig().setPushTime(System.currentTimeMillis());
            config.getPushConfig().setAttempts(0);
        }
        save();
    }

    /**
     * Does a linear search by exact tid, so when a tid appears twice the earlier entry wins.
     */
    public synchronized EntryInfo findTidConfig(final long tid) {
        for (EntryInfo config : tfgList) {
            if (config.getEntryIndex() == tid) {
                return config;
            }
        }
        return null;
    }

    private synchronized EntryInfo findGenConfig(final long tid) {
        for (EntryInfo config : genList) {
            if (config.getEntryIndex() == tid) {
                return config;
            }
        }
        return null;
    }

    /**
     * Matches on the first four decimal digits of the tid, or on all of them when it is shorter.
     * Example: 123456 gives the prefix "1234", which matches 1234 or 12340. A short tid such as 12
     * matches any entry that starts with "12", such as 120. The first match in list order is
     * returned.
     */
    public synchronized EntryInfo findByTidPrefix(final long tid) {
        String base = "" + tid;
        String prefix = base.length() > 4 ? base.substring(0, 4) : base;
        for (EntryInfo config : tfgList) {
            if (("" + config.getEntryIndex()).startsWith(prefix)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Looks in tfgList, then in genList. When neither has the tid, it adds a genList entry with
     * duration 600000 ms, urHash 100, stream flag 1 and network flag 0. That entry is not saved
     * here; it reaches the file on the next save.
     */
    public synchronized EntryInfo getOrCreateConfig(int tid) {
        EntryInfo entryConfig = findTidConfig(tid);
        if (entryConfig == null) {
            entryConfig = findGenConfig(tid);
            if (entryConfig == null) {
                PushConfig config = new PushConfig();
                config.setPushDuration(600000);
                config.setUrHash(100);
                config.setStreamFlag(1);
                config.setNetWorkFlag(0);
                entryConfig = new EntryInfo(tid, config);
                genList.add(entryConfig);
            }
        }
        return entryConfig;
    }

    /**
     * Reads the same short keys that configToJson writes, so keep the two in sync. A missing key
     * throws at that point and the exception is dropped: fields read before it are set, and later
     * ones keep the EntryInfo defaults.
     */
    private EntryInfo parseConfig(JSONObject jsonObject) {
        EntryInfo config = new EntryInfo();
        try {
            config.setPasswordIndex(jsonObject.getInt("pi"));
            config.setEntryIndex(jsonObject.getInt("tid"));

            JSONObject pushConfig = jsonObject.getJSONObject("cfg");

            PushConfig result = config.getPushConfig();
            result.setAttempts(pushConfig.getInt("ci"));
            result.setDataFlag(pushConfig.getInt("df"));
            result.setBatchSize(pushConfig.getInt("el"));
            result.setGMax(pushConfig.getInt("gmax"));
            result.setGMin(pushConfig.getInt("gmin"));
            result.setUploadLimit(pushConfig.getInt("mi"));
            result.setNetWorkFlag(pushConfig.getInt("nf"));
            result.setPushDuration(pushConfig.getLong("pd"));
            result.setPushTime(pushConfig.getLong("pt"));
            result.setPushInterval(pushConfig.getLong("se"));
            result.setStreamFlag(pushConfig.getInt("sf"));
            result.setSampleMax(pushConfig.getInt("unmax"));
            result.setSampleMin(pushConfig.getInt("unmin"));
            result.setUrHash(pushConfig.getInt("urhash"));
        } catch (Exception e) {
        }
        return config;
    }

    /**
     * Replaces genList and then tfgList. If "tfg" is missing, genList is already replaced while
     * tfgList keeps its old entries, and the error is logged.
     */
    private void parseConfigs(String content) {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                JSONArray generic = json.getJSONArray("gen");
                genList.clear();
                for (int i = 0; i < generic.length(); i++) {
                    genList.add(parseConfig(generic.getJSONObject(i)));
                }
                JSONArray tfgs = json.getJSONArray("tfg");
                tfgList.clear();
                for (int i = 0; i < tfgs.length(); i++) {
                    tfgList.add(parseConfig(tfgs.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
    }

    /**
     * Inverse of parseConfig, using the same key names.
     */
    private JSONObject configToJson(EntryInfo entry) {
        JSONObject result = new JSONObject();
        try {
            result.put("pi", entry.getPasswordIndex());
            result.put("tid", entry.getEntryIndex());
            JSONObject pushConfig = new JSONObject();
            pushConfig.put("ci", entry.getPushConfig().getAttempts());
            pushConfig.put("df", entry.getPushConfig().getDataFlag());
            pushConfig.put("el", entry.getPushConfig().getBatchSize());
            pushConfig.put("gmax", entry.getPushConfig().getGMax());
            pushConfig.put("gmin", entry.getPushConfig().getGMin());
            pushConfig.put("mi", entry.getPushConfig().getUploadLimit());
            pushConfig.put("nf", entry.getPushConfig().getNetWorkFlag());
            pushConfig.put("pd", entry.getPushConfig().getPushDuration());
            pushConfig.put("pt", entry.getPushConfig().getPushTime());
            pushConfig.put("se", entry.getPushConfig().getPushInterval());
            pushConfig.put("sf", entry.getPushConfig().getStreamFlag());
            pushConfig.put("unmax", entry.getPushConfig().getSampleMax());
            pushConfig.put("unmin", entry.getPushConfig().getSampleMin());
            pushConfig.put("urhash", entry.getPushConfig().getUrHash());
            result.put("cfg", pushConfig);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns "" when building the JSON throws, so save would then write an empty string.
     */
    private String toJsonString() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            JSONArray generic = new JSONArray();
            for (EntryInfo entry : genList) {
                generic.put(configToJson(entry));
            }
            json.put("gen", generic);
            JSONArray tfgs = new JSONArray();
            for (EntryInfo entry : tfgList) {
                tfgs.put(configToJson(entry));
            }
            json.put("tfg", tfgs);
            result = json.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Rewrites the whole state on every call. It is synchronized like the other methods that touch
     * the lists.
     */
    private synchronized void save() {
        EncryptedFileIo.saveEncrypted(getConfigPath(), toJsonString());
    }

    /**
     * The server JSON maps each tid string to an object. The keys cv (minutes), ur, iw and ct are
     * required; gmin, gmax, enmin, enmax, num, s (minutes) and el are optional. Example: cv 10
     * gives a pushDuration of 600000 ms, and s 30 sets pushInterval and the global session
     * interval to 1800000. A new tid is added to tfgList before its object is read, so if a
     * required key is missing, the entry stays with its defaults.
     */
    public synchronized void updateConfig(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                // defaults are applied only when no entry carries a cv other than -1
                boolean needDefaults = true;
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String tidStr = keys.next();
                    // A non-numeric key throws here and aborts the loop. Tids handled earlier keep
                    // their updates.
                    int tid = Integer.parseInt(tidStr);
                    EntryInfo config = findTidConfig(tid);
                    if (config == null) {
                        config = new EntryInfo();
                        config.setEntryIndex(tid);
                        EntryInfo template = findGenConfig(tid);
                        if (template != null) {
                            config.setPasswordIndex(template.getPasswordIndex());
                            config.getPushConfig().setDataFlag(template.getPushConfig().getDataFlag());
                        }
                        tfgList.add(config);
                    }
                    JSONObject entryObject = jsonObject.getJSONObject(tidStr);
                    int cv = entryObject.getInt("cv");
                    int ur = entryObject.getInt("ur");
                    if (entryObject.has("gmin")) {
                        config.getPushConfig().setGMin(entryObject.getInt("gmin"));
                    }
                    if (entryObject.has("gmax")) {
                        config.getPushConfig().setGMax(entryObject.getInt("gmax"));
                    }
                    if (entryObject.has("enmin")) {
                        config.getPushConfig().setSampleMin(entryObject.getInt("enmin"));
                    }
                    if (entryObject.has("enmax")) {
                        config.getPushConfig().setSampleMax(entryObject.getInt("enmax"));
                    }
                    int iw = entryObject.getInt("iw");
                    int streamFlag = entryObject.getInt("ct");
                    if (entryObject.has("num")) {
                        config.getPushConfig().setUploadLimit(entryObject.getInt("num"));
                    }
                    if (entryObject.has("s")) {
                        int sessionInterval = entryObject.getInt("s");
                        config.getPushConfig().setPushInterval(sessionInterval * 60000L);
                        Config.setSessionInterval(sessionInterval * 60000L);
                    }
                    if (entryObject.has("el")) {
                        config.getPushConfig().setBatchSize(entryObject.getInt("el"));
                    }
                    // cv -1 gives a duration of -1, which getPushStatus reports as -1.
                    config.getPushConfig().setPushDuration(cv * 60000L);
                    config.getPushConfig().setUrHash(ur);
                    config.getPushConfig().setStreamFlag(streamFlag);
                    config.getPushConfig().setNetWorkFlag(iw);
                    if (cv != -1) {
                        needDefaults = false;
                    }
                }
                // Then tids 0 to 10 all get duration -1 through resetDefaults.
                if (needDefaults) {
                    resetDefaults(-1);
                }
            } catch (Exception e) {
                NetUtils.logger.error(Log.getStackTraceString(e));
            }
            // save and Analytics.onNetworkChanged also run after a parse error, persisting
            // whatever changed before it.
            save();
            Analytics.onNetworkChanged();
        }
    }

    /**
     * Handles tids 0 through 10 inclusive, 11 entries. A missing tid gets a new default tfgList
     * entry with the given duration; an existing one only has its duration overwritten.
     * getInstance passes 0 and updateConfig passes -1.
     */
    private synchronized void resetDefaults(long duration) {
        for (int i = 0; i <= 10; ++i) {
            EntryInfo entry = findTidConfig(i);
            if (entry == null) {
                PushConfig config = new PushConfig();
                config.setPushDuration(duration);
                config.setUrHash(100);
                config.setStreamFlag(1);
                config.setNetWorkFlag(0);
                tfgList.add(new EntryInfo(i, config));
            } else {
                entry.getPushConfig().setPushDuration(duration);
            }
        }
        save();
    }

    /**
     * The tid must already be in tfgList; otherwise findTidConfig returns null and this throws
     * NullPointerException. The next getCipher then picks a new index.
     */
    public void resetPassword(int tid) {
        EntryInfo entry = findTidConfig(tid);
        entry.setPasswordIndex(-1);
        entry.setCipher(null);
        NetUtils.logger.debug("Reset password of tid " + tid);
        save();
    }

    /**
     * The cipher is cached on the entry. With index -1, a new index is the current time modulo the
     * pool size, using GlobalConfig.keyPoolBytes when it is non-empty and Config.keyPool
     * otherwise. Example: time 1003 with 4 entries gives index 3.
     */
    public AesCipher getCipher(int tid) {
        EntryInfo config = getOrCreateConfig(tid);
        if (config.getCipher() == null) {
            if (config.getPasswordIndex() == -1) {
                byte[] key;
                if (GlobalConfig.getInstance().keyPoolBytes.size() > 0) {
                    config.setPasswordIndex((int) (System.currentTimeMillis() % GlobalConfig.getInstance().keyPoolBytes.size()));
                } else {
                    config.setPasswordIndex((int) (System.currentTimeMillis() % Config.keyPool.size()));
                }
                // The chosen index is saved before the key is read, so the entry uses the same
                // index after a restart.
                save();
                if (GlobalConfig.getInstance().keyPoolBytes.size() > 0) {
                    key = GlobalConfig.getInstance().keyPoolBytes.get(config.getPasswordIndex());
                } else {
                    key = Config.keyPool.get(config.getPasswordIndex());
                }
                config.setCipher(new AesCipher(key));
            } else if (config.getCipher() == null) {
                byte[] key;
                if (GlobalConfig.getInstance().keyPoolBytes.size() > 0) {
                    key = GlobalConfig.getInstance().keyPoolBytes.get(config.getPasswordIndex());
                } else {
                    key = Config.keyPool.get(config.getPasswordIndex());
                }
                config.setCipher(new AesCipher(key));
            }
        }
        return config.getCipher();
    }
}
