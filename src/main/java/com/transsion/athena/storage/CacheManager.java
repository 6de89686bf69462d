/*
 * Keeps event records in per-tid cache files under the app's upload directory and later posts them
 * to the server through UploadHelper. appendData picks or creates a file named with an f_ or r_
 * prefix, the tid and one or more dashes, and trims older files first when the combined cache
 * grows past sizeLimit. uploadFiles walks the same directory oldest-first, posts each matching
 * file and deletes it once the server accepts it. init must run first, because cacheDir and
 * sizeLimit are only set there. While Config.isStarted() is false and the session token is
 * non-empty, the working directory switches to that token path.
 */
package com.transsion.athena.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.athena.cache.CacheFile;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.athena.entry.data.EventData;
import com.transsion.core.AppContext;

import java.io.File;
import java.util.List;

public class CacheManager {

    /**
     * Upload directory built by init; getCacheDir may return the session token path in its place.
     */
    private static String cacheDir;
    /**
     * Byte budget checked against getCacheSize; appendData trims files once it is exceeded.
     */
    private static long sizeLimit;

    /**
     * sizeLimit is raised to at least GlobalConfig's max size, so a request of 1000 with a max of
     * 5000 stores 5000; the directory is then created if absent.
     */
    public static void init(Context context, long sizeLimit) {
        CacheManager.sizeLimit = sizeLimit;
        if (sizeLimit < GlobalConfig.getInstance().getMaxSize()) {
            CacheManager.sizeLimit = GlobalConfig.getInstance().getMaxSize();
        }
        cacheDir = context.getFilesDir() + File.separator + Config.uploadPath;
        ensureCacheDir();
    }

    /**
     * While isStarted is true, uploadFiles moves files into the token directory; once it turns
     * false this returns that directory, so later appends and uploads work from there.
     */
    private static String getCacheDir() {
        if (!Config.isStarted() && !TextUtils.isEmpty(Config.getSessionToken())) {
            return Config.getSessionToken();
        }
        return cacheDir;
    }

    /**
     * The size checked counts both the cache directory and EventData's directory, but only the
     * cache directory is trimmed, by the excess: 12000 bytes against a limit of 10000 asks
     * trimFiles to free 2000.
     */
    public synchronized static boolean appendData(boolean isFixed, int tid, String data) {
        ensureCacheDir();
        long size = getCacheSize();
        if (size > sizeLimit) {
            UploadHelper.trimFiles(getCacheDir(), size - sizeLimit);
        }
        String prefix = isFixed ? "f_" : "r_";
        return UploadHelper.appendBuffer(getCacheDir() + File.separator + findFileName(prefix, tid + ""), tid, data);
    }

    /**
     * Relies on the directory existing, which appendData ensures before calling. Single-character
     * tids such as 0 to 9 always get the plain name prefix+tid+"-" without any scan. Otherwise the
     * first matching file under 921600 bytes whose CacheFile is not full is reused, and each full
     * match makes the result one dash longer than that name: for tid 12 with f_12- full, the new
     * name is f_12--. The trailing dash in the match keeps tid 12 from picking up files of tid
     * 123.
     */
    private synchronized static String findFileName(String prefix, String tid) {
        File[] files = new File(getCacheDir()).listFiles();
        String result = prefix + tid + "-";
        if (tid.length() < 2) {
            return result;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.startsWith(prefix + tid + "-")) {
                if (file.length() < 921600L && !new CacheFile(file.getPath()).isFull()) {
                    return fileName;
                }
                if (result.length() <= fileName.length()) {
                    result = fileName + "-";
                }
            }
        }
        return result;
    }

    /**
     * Files are visited oldest-first. The tid is read between index 2 and the first dash; a name
     * without a dash or with a non-numeric tid throws, which ends the whole pass in the catch with
     * false.
     */
    public synchronized static boolean uploadFiles(int tid, boolean isFixed, UploadCallback callback) {
        List<File> fileList = UploadHelper.listFiles(getCacheDir());
        boolean result = true;
        int curTid = 0;
        NetUtils.logger.debug("TEST: upload tid " + tid);
        if (fileList.size() == 0) {
            NetUtils.logger.debug("TEST: no file to upload");
            return true;
        }
        try {
            for (File file : fileList) {
                if (!file.isFile()) {
                    continue;
                }
                String fileName = file.getName();
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                // && binds tighter than ||, so fixed mode keeps only f_ files and the other mode
                // keeps only r_ files.
                if (isFixed && !fileName.startsWith("f_") || !isFixed && !fileName.startsWith("r_")) {
                    continue;
                }
                long size = file.length();
                String tidText = fileName.substring(2, fileName.indexOf('-'));
                curTid = Integer.parseInt(tidText);
                //再次验证tid
                if (curTid != tid) {
                    continue;
                }
                Config.getReporter().report(curTid, 105, "size:" + size);
                NetUtils.logger.debug("TEST: file size " + size);
                // While isStarted is true nothing is posted: with a session token the file is
                // copied into the token directory and removed here, and with none it stays where
                // it is.
                if (Config.isStarted()) {
                    NetUtils.logger.info("Forbid upload data by app.");
                    if (!TextUtils.isEmpty(Config.getSessionToken())) {
                        File dir = new File(Config.getSessionToken());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        NetUtils.logger.info("move file " + file.getPath() + "to " + Config.getSessionToken());
                        UploadHelper.copyFile(curTid,file.getPath(), Config.getSessionToken() + File.separator + fileName);
                        UploadHelper.deleteFile(file);
                    }
                } else if (size < 1843200L) {
                    int count = UploadHelper.countLines(file);
                    // A refusal from the callback leaves the file for a later pass and leaves
                    // result unchanged.
                    if (callback != null && !callback.shouldUpload(tidText, count)) {
                        continue;
                    }
                    Config.getReporter().report(curTid, 106, "file:" + fileName + " Line:" + count);
                    String data = UploadHelper.readFileContent(curTid,file);
                    boolean uploaded = UploadHelper.postData(isFixed, curTid, data, count);
                    Config.getReporter().report(curTid, 109, "result:" + (uploaded ? "true" : "false"));
                    if (uploaded) {
                        NetUtils.logger.debug("Upload lines:"+count);
                        Config.getReporter().report(curTid, 111, "success f:" + fileName + " line:" + count);
                        UploadHelper.deleteFile(file);
                    }
                    // result is overwritten for each posted file, so it holds the outcome of the
                    // last upload attempted.
                    result = uploaded;
                    if (callback != null) {
                        callback.onUploaded(tidText, uploaded);
                    }
                } else {
                    //删除size 无效的文件
                    Config.getReporter().report(curTid, 203, "file:" + fileName + " size:" + file.length());
                    UploadHelper.deleteFile(file);
                }
            }
            // The "_tid-" pattern matches both f_ and r_ files, so the tid's password is reset
            // only when neither kind remains after this pass.
            fileList = UploadHelper.listFiles(getCacheDir());
            boolean isExist = false;
            String tidStr = "_"+tid + "-";
            for (File file : fileList) {
                if (file.isFile() && file.getName().contains(tidStr)) {
                    isExist = true;
                }
            }
            if (!isExist) {
                ConfigManager.getInstance().resetPassword(tid);
            }

        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            Config.getReporter().report(curTid, 112, "SubmitError:"+e.getMessage());
            result=false;
        }
        return result;
    }

    /**
     * Removes files, but not subdirectories, from both the cache directory and the data directory.
     */
    public static void clearCache() {
        UploadHelper.clearDir(getCacheDir());
        UploadHelper.clearDir(AppContext.getContext().getFilesDir() + File.separator + Config.dataPath + File.separator);
    }

    public static long getCacheSize() {
        return UploadHelper.getDirSize(getCacheDir()) + UploadHelper.getDirSize(EventData.getDir());
    }

    /**
     * tid arrives as the text parsed from the file name; shouldUpload sees the count from
     * countLines before posting, and onUploaded is called after each post.
     */
    public interface UploadCallback {

        boolean shouldUpload(String tid, int lines);

        void onUploaded(String tid, boolean isSuccess);
    }

    private static void ensureCacheDir() {
        File cacheDir = new File(getCacheDir());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Unlike init, this does not apply the GlobalConfig floor.
     */
    public static void setSizeLimit(long limit) {
        CacheManager.sizeLimit = limit;
    }
}
