/*
 * Does the file and network work behind CacheManager: appending and reading CacheFile contents,
 * sizing, listing and deleting files, and posting cached data over HTTP. CacheManager lists files
 * oldest-first with listFiles, reads each through readFileContent, which encrypts per tid when
 * configured, and hands the text to postData. postData sets the tid, count, hash and encryption
 * headers and gzips large bodies. A failed post triggers diagnostic calls for DNS servers, public
 * IP and a reachability check, all reported through Config's reporter. The network and hashing
 * helpers catch their own exceptions and return an empty or false value instead of throwing.
 */
package com.transsion.athena.storage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.transsion.athena.cache.CacheFile;
import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.core.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class UploadHelper {

    /**
     * Finds the first run of digits in a file name; trimFiles reads it as the tid.
     */
    private static Pattern numberPattern = Pattern.compile("\\d+");

    private static HashMap<String, String> cacheMap = new HashMap<>();

    /**
     * Appends content through CacheFile at fileName; tid is not used here.
     */
    static synchronized boolean appendBuffer( String fileName, int tid,String content) {
        NetUtils.logger.debug("bufferAppendSave "+fileName);
        CacheFile cacheFile = new CacheFile(fileName);
        cacheFile.append(content);
        return false;
    }

    /**
     * A missing file yields "". When the tid's encryption level is nonzero, the whole text is
     * encrypted with that tid's cipher and Base64-encoded with NO_WRAP, so the result is a single
     * line; level 0 returns the CacheFile text as read.
     */
    public static String readFileContent(int tid,  File file) {
        String content;
        if (!file.exists()) {
            content = "";
        } else {
            CacheFile cacheFile = new CacheFile(file.getPath());
            AesCipher cipher = ConfigManager.getInstance().getCipher(tid);
            content = cacheFile.readAll();
            if (ConfigManager.getInstance().findTidConfig(tid).getEncryption().getLevel() != 0) {
                content = Base64.encodeToString(cipher.encrypt(content), Base64.NO_WRAP);
            }
        }
        return content;
    }

    public static void clearDir(String dirName) {
        clearDirectory(new File(dirName));
    }

    /**
     * Recurses into subdirectories deleting every file through deleteFile, but leaves the
     * directories themselves in place, dir included.
     */
    private static void clearDirectory(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                deleteFile(file);
            } else if (file.isDirectory()) {
                clearDirectory(file);
            }
        }
    }

    static long getDirSize(String dirName) {
        if (dirName == null) {
            return 0;
        }
        return getFileTreeSize(new File(dirName));
    }

    /**
     * Sums the lengths of regular files at any depth; a null, missing or non-directory path gives
     * 0.
     */
    private static long getFileTreeSize(File directory) {
        long size = 0;
        if (directory == null || !directory.exists() || !directory.isDirectory() || directory.listFiles() == null) {
            return size;
        }
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                size += getFileTreeSize(file);
            }
        }
        return size;
    }

    /**
     * listFiles sorts the oldest first, so the oldest files go first. Deletion stops once
     * bytesToFree bytes have been freed. For example, with bytesToFree 5000 and files of 3000 and
     * 4000 bytes, both are deleted: 5000 to 2000 to -2000. Files whose first run of digits is 10 or less, or that
     * have no digits, are never trimmed.
     */
    public static void trimFiles(String path, long bytesToFree) {
        Matcher matcher;
        long tid;
        List<File> files = listFiles(path);
        for (File file : files) {
            if (file.isFile()) {
                matcher = numberPattern.matcher(file.getName());
                tid = -1;
                if (matcher.find()) {
                    // For f_12- the digit run is 12; r_5- gives 5 and a name without digits leaves
                    // -1, so neither of those is deleted.
                    tid = Long.valueOf(matcher.group());
                }
                if (bytesToFree > 0 && tid > 10) {
                    // The budget drops by the file's length before deleteFile runs, whatever it
                    // returns; since listFiles recurses, files in subdirectories are candidates
                    // too.
                    bytesToFree -= file.length();
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * The file is renamed to the current millisecond time in the same parent and that new name is
     * deleted, which frees the original name at once. Files outside the app's files directory are
     * first locked through a read-write RandomAccessFile channel; any exception there returns
     * false, and the finally block releases the lock, channel and file in that order.
     */
    public static boolean deleteFile(File file) {
        FileLock fileLock = null;
        FileChannel channel = null;
        RandomAccessFile raf = null;
        boolean deleted;
        if (!file.getParent().contains(AppContext.getContext().getFilesDir().getPath())) {
            try {
                raf = new RandomAccessFile(file.getPath(), "rw");
                channel = raf.getChannel();
                fileLock = channel.lock();
                if (null != file) {
                    File to = new File(file.getParent() + File.separator + System.currentTimeMillis());
                    //重命名文件(夹)
                    file.renameTo(to);
                    deleted = to.delete();
                } else {
                    deleted = false;
                    fileLock.release();
                }
            } catch (Exception e) {
                NetUtils.logger.debug("复制单个文件操作出错");
                e.printStackTrace();
                deleted = false;
            } finally {
                if (fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (IOException e1) {
                        NetUtils.logger.debug("File to release file lock");
                    }
                }
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        NetUtils.logger.debug("File to release file channel");
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e1) {
                        NetUtils.logger.debug("File to release file RandomAccessFile");
                    }
                }
            }
        } else {
            if (null != file) {
                File to = new File(file.getParent() + File.separator + System.currentTimeMillis());
                // 重命名文件(夹)
                file.renameTo(to);
                deleted = to.delete();
            } else {
                deleted = false;
            }
        }
        return deleted;
    }

    /**
     * Flattens the tree under path and sorts it by lastModified ascending, so index 0 is the
     * oldest. A null path returns null, a path that is not a directory returns an empty list, and
     * if sorting throws the list comes back in listing order.
     */
    public static List<File> listFiles(String path) {
        List<File> fileList = collectFiles(path, new ArrayList<>());
        if (fileList != null && fileList.size() > 0) {
            try{
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() < o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() == o2.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }catch (Exception e){
                NetUtils.logger.error(Log.getStackTraceString(e));
            }

        }
        return fileList;
    }

    /**
     * Adds regular files to the one list passed in while recursing, so it gathers files from every
     * depth.
     */
    private static List<File> collectFiles(String path, List<File> fileList) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            for (File curFile : file.listFiles()) {
                if (curFile.isDirectory()) {
                    collectFiles(curFile.getAbsolutePath(), fileList);
                } else {
                    fileList.add(curFile);
                }
            }
        }
        return fileList;
    }

    /**
     * Returns true only for HTTP 200 with a non-empty body whose JSON code is 0. optInt also gives
     * 0 when code is absent, so a JSON object without code counts as success; a body that is not
     * JSON throws and takes the error path with false.
     */
    public static boolean postData(boolean fixed, int tid, String data, int count) {
        byte[] body;
        boolean zip = false;
        try {
            NetUtils.logger.debug(String.format(Locale.ENGLISH, "post tid: %d data: %s", tid, data));
            NetUtils.logger.logData(data);
            NetUtils.logger.debug(Config.getLogUrl());
            // body uses the platform default charset while md5 hashes UTF-8 bytes; the two agree
            // for ASCII text such as Base64 output.
            body = data.getBytes();
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.getLogUrl()).openConnection();
            connection.setConnectTimeout(30000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);

            //根据GlobalConfig的zipThreshlod阈值决定是否需要压缩
            if (GlobalConfig.getInstance().getThreshold() * 1024L <= body.length) {
                zip = true;
            }
            //自适应编码传输，当数据量大时即进行压缩
            if (zip) {
                connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                NetUtils.logger.debug("Upload zip data");
            } else {
                connection.setRequestProperty("Accept-Encoding", "text/example");
                NetUtils.logger.debug("Upload normal data");
            }
            if(fixed){
                connection.setRequestProperty("fixed", "1");
            }else{
                connection.setRequestProperty("fixed", "0");
            }
            connection.setRequestProperty("record-id", tid + "");
            connection.setRequestProperty("count", count + "");
            connection.setRequestProperty("ver", "1.2.17.15");
            // The hash is taken over data as sent, meaning after any encryption and Base64 step
            // in readFileContent.
            if(TextUtils.isEmpty(md5(data))){
                connection.setRequestProperty("md5", "error");
            }else {
                connection.setRequestProperty("md5", md5(data));
            }
            if(Config.isTestMode()){
            }
            //确定当前加密方式
            connection.setRequestProperty("encrypt-level", ConfigManager.getInstance().findTidConfig(tid).getEncryption().getLevel() + "");
            //确定当前加密的块
            connection.setRequestProperty("encrypt-index", (ConfigManager.getInstance().findTidConfig(tid).getPasswordIndex()+1) + "");
            connection.connect();    //连接上面配置的网络，可以不用显示调用，在下面的getOutputStream中会自动连接

            // The same zip flag picks the stream: GZIPOutputStream compresses body on the way out,
            // DataOutputStream writes it unchanged, and closing either one finishes the request
            // body before the response code is read.
            if (zip) {
                GZIPOutputStream dos = new GZIPOutputStream(connection.getOutputStream());
                dos.write(body);
                dos.flush();
                dos.close();
            } else {
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(body);
                dos.flush();
                dos.close();
            }

            Config.getReporter().report(tid, 107, "Code:" + connection.getResponseCode() + " " + Config.getBaseUrl());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String response = readStream(connection.getInputStream());
                if (response == null || TextUtils.isEmpty(response)) {
                    return false;
                } else {
                    NetUtils.logger.debug(tid+" response is:"+response);
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 0) {
                        NetUtils.logger.debug(String.format(Locale.ENGLISH, "post tid: %s success!", tid));
                        Config.getReporter().report(tid, 108, "success");
                        return true;
                    }else {
                        NetUtils.logger.debug(response);
                    }
                }
            } else {
                NetUtils.logger.debug(String.format(Locale.ENGLISH, "tid: %s response code: %d", tid, connection.getResponseCode()));
            }
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            // This report makes two more network calls, getDnsServers and getPublicIp, and
            // pingGoogle adds a third, all on the calling thread before false is returned.
            Config.getReporter().report(tid, 110, "UploadError:" + e.getMessage() + " DNS:" + getDnsServers() + " IP:" + getPublicIp());
            pingGoogle();
        }
        return false;
    }

    /**
     * Reports the response code, or the exception message, under tid 0 with event 166; nothing is
     * returned to the caller.
     */
    public static void pingGoogle() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://www.google.com").openConnection();
            connection.setConnectTimeout(6000);
            connection.setRequestMethod("GET");
            connection.connect();
            Config.getReporter().report(0, 166, "google code:" + connection.getResponseCode());
            connection.getResponseCode();
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
            Config.getReporter().report(0, 166, "google error:" + e.getMessage());
        }
    }

    /**
     * Queries the IP-echo service only when an active network is available and connected, and
     * joins the response lines without separators. Any error, a non-200 reply or no connection
     * yields "".
     */
    public static String getPublicIp() {
        String netIp = "";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable() && info.isConnected()) {
                StringBuilder response = new StringBuilder();
                String line;
                URL url = new URL("http://checkip.amazonaws.com/");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "Android-device");
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-type", "application/json");
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
                urlConnection.disconnect();
                netIp = response.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netIp;
    }

    /**
     * On API 21 and later, returns the DNS server list of the first connected network as
     * List.toString text. Older releases, no connected network, or any exception, such as a
     * network with null info, give "".
     */
    public static String getDnsServers() {
        String dnsResult = "";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connMgr.getAllNetworks();
                for (Network network : networks) {
                    NetworkInfo networkInfo = connMgr.getNetworkInfo(network);
                    if (networkInfo.isConnected()) {
                        LinkProperties prop = connMgr.getLinkProperties(network);
                        Log.d("DnsInfo", "iface = " + prop.getInterfaceName());
                        Log.d("DnsInfo", "dns = " + prop.getDnsServers());
                        dnsResult = prop.getDnsServers().toString();
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return dnsResult;
    }

    /**
     * Joins lines with their line breaks removed; an IOException discards whatever was read and
     * returns "".
     */
    private static String readStream(InputStream in) {
        String text = "";
        try {
            String line;
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            in.close();
            text = builder.toString();
        } catch (IOException e) {
        }

        return text;
    }

    /**
     * Returns CacheFile.readCount for an existing file, and 0 when the file is missing or reading
     * throws; uploadFiles sends this number in the count header and passes it to the callback.
     */
    public static int countLines(File file) {
        int count = 0;
        try {
            if (file.exists()) {
                CacheFile cacheFile = new CacheFile(file.getPath());
                count = cacheFile.readCount();
            }
        } catch (Exception e) {
            NetUtils.logger.error(Log.getStackTraceString(e));
        }
        return count;
    }

    /**
     * Produces 32 lowercase hex characters, two per digest byte: a byte of 0x0a gives "a" from
     * toHexString, which is padded to "0a". Returns "" only if MD5 or UTF-8 is unavailable, and
     * postData then sends "error" as the hash.
     */
    public static String md5(String string) {
        String hex = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                if (Integer.toHexString(0xff & digest[i]).length() == 1) {
                    strBuf.append("0").append(Integer.toHexString(0xff & digest[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xff & digest[i]));
                }
            }
            hex = strBuf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return hex;
    }

    /**
     * A new target is created readable and writable by its owner only. If the target already
     * exists, the content is appended rather than replaced. A missing source does nothing.
     */
    public static void copyFile(int tid, String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if (file.exists()) {//文件存在时
                File newFile = new File(newPath);
                if (!newFile.exists()) {
                    newFile.createNewFile();
                    newFile.setReadable(true, true);
                    newFile.setWritable(true, true);
                }
                // The copy goes through CacheFile readAll and append, the same calls used when
                // caching; tid is not used.
                CacheFile oldFile = new CacheFile(oldPath);
                String content = oldFile.readAll();
                CacheFile newCacheFile = new CacheFile(newPath);
                newCacheFile.append(content);
            }
        } catch (Exception e) {
            // Errors are only logged here, and the method returns no result to its caller.
            NetUtils.logger.debug("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
}
