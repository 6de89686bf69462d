/*
 * Single worker that moves tracks from callers to the upload manager on one HandlerThread.
 * postTrack queues a track; the handler writes it to its own numbered file under files/cache, and
 * a debounced cache load reads each file back, saves it with UploadManager and deletes it. Saves
 * then schedule a delayed flush, and scheduleClear calls uploadByTid(-1) and rechecks configs.
 * Config fetches run on a single-thread executor, guarded by fetchingConfigs so only one is queued
 * at a time.
 */
package com.transsion.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.transsion.athena.cache2.NetUtils;
import com.transsion.athena.config.CodePrefixSet;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.Track;
import com.transsion.athena.entry.config.ConfigManager;
import com.transsion.athena.entry.config.GlobalConfig;
import com.transsion.athena.storage.UploadHelper;
import com.transsion.core.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TrackWorker implements Handler.Callback {

    private static TrackWorker instance;

    private Handler handler;

    private com.transsion.athena.upload.UploadManager uploadManager;

    private boolean handling = false;

    /**
     * Delay in ms for every delayed message; while it is positive, flushes are deferred rather
     * than run inline.
     */
    private int retryDelay = 1000;

    private volatile boolean fetchingConfigs = false;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Seeded with the construction time and incremented per file, so cache file names are
     * increasing numbers.
     */
    private long fileNameSeed = System.currentTimeMillis();

    private String cacheDir;

    private static int recordTrackCount = 1;
    private static int trackCount = 1;


    static TrackWorker getInstance() {
        if (instance == null) {
            instance = new TrackWorker();
        }
        return instance;
    }

    private TrackWorker() {
        HandlerThread handlerThread = new HandlerThread("Athena Worker");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        // Holds the executor until the upload manager has been created
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (uploadManager == null) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initUploadManager();
        fetchConfigsIfNeeded();
        cacheDir = AppContext.getContext().getFilesDir() + File.separator + "cache" + File.separator;
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Loads files already present in the directory when the worker starts.
        scheduleCacheLoad();
    }

    void recordTrack(Track track) {
        String path = fileNameSeed++ + "";
        NetUtils.logger.log("----recordTrack = " + recordTrackCount++);
        try {
            File file = new File(cacheDir + path);
            // Skips names that already exist so no cached track is overwritten.
            while (file.exists()) {
                path = fileNameSeed++ + "";
                file = new File(cacheDir + path);
            }
            if (file.createNewFile()) {
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(track);
                }
                // Each write reschedules the load, so a burst of writes in quick succession ends
                // in one load retryDelay after the last.
                scheduleCacheLoad();
            } else {
                // If the file cannot be made, the track goes through message 301 straight to
                // uploadTrack, bypassing disk.
                retryTrack(track);
            }
        } catch (IOException e) {
            e.printStackTrace();
            retryTrack(track);
        }
        Config.getReporter().report(track.getTid(), 123, "tid:" + track.getTid());
    }

    void postTrack(Track track) {
        Message message = handler.obtainMessage();
        message.what = 302;
        message.obj = track;
        handler.sendMessage(message);
    }

    private void retryTrack(Track track) {
        Message message = handler.obtainMessage();
        message.what = 301;
        message.obj = track;
        handler.sendMessageDelayed(message, retryDelay);
    }

    private void scheduleFlush(int tid) {
        if (retryDelay > 0) {
            // Handler matches obj by identity, so a pending flush carrying the same record object
            // is replaced, and repeated saves returning that record collapse into one delayed
            // flush.
            handler.removeMessages(298, uploadManager.getTrackRecord(tid));
            Message msg = handler.obtainMessage();
            msg.what = 298;
            msg.obj = uploadManager.getTrackRecord(tid);
            handler.sendMessageDelayed(msg, retryDelay);
        } else {
            // Without a delay, only this tid is uploaded, right away.
            uploadManager.uploadByTid(tid);
        }
    }

    private void scheduleCacheLoad() {
        handler.removeMessages(299);
        Message message = handler.obtainMessage();
        message.what = 299;
        handler.sendMessageDelayed(message, retryDelay);
    }

    void scheduleClear() {
        handler.removeMessages(300);
        Message msg = handler.obtainMessage();
        msg.what = 300;
        handler.sendMessageDelayed(msg, retryDelay);
    }

    @Override
    public boolean handleMessage(Message message) {
        handling = true;
        switch (message.what) {
            case 302:
                fetchConfigsIfNeeded();
                // Each incoming track first checks whether configs need fetching.
                recordTrack((Track) message.obj);
                break;
            case 301:
                uploadTrack((Track) message.obj);
                break;
            case 298:
                // Flush messages call uploadByTid(-1) whatever record they carry, unlike the
                // inline branch of scheduleFlush.
                uploadManager.uploadByTid(-1);
                break;
            case 299:
                for (File tempFile : UploadHelper.listFiles(cacheDir)) {
                    if (tempFile.exists()) {
                        ObjectInputStream in = null;
                        try {
                            in = new ObjectInputStream(new FileInputStream(tempFile));
                            Track track = (Track) in.readObject();
                            uploadTrack(track);
                            // Files are deleted after a successful save and also on any read
                            // error, so an unreadable file is dropped, not retried.
                            tempFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            tempFile.delete();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case 300:
                uploadManager.uploadByTid(-1);
                fetchConfigsIfNeeded();
                break;
        }
        handling = false;
        // Returning false lets Handler also call its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    private void uploadTrack(Track track) {
        NetUtils.logger.log("----Count = " + trackCount++);
        Config.getReporter().report(track.getTid(), 102, "tid:" + track.getTid());
        uploadManager.saveTrack(track);
        // Tracks flagged -1 are saved but do not schedule a flush.
        if (track.getFlag() != -1) {
            scheduleFlush(track.getTid());
        }
    }

    private void initUploadManager() {
        uploadManager = new com.transsion.athena.upload.UploadManager();
    }

    /**
     * Fetches push configs when config state is 1 or 2 or a registered code has no app config.
     * fetchingConfigs stops duplicate fetches while one is queued or running.
     */
    private void fetchConfigsIfNeeded() {

        // Nothing is fetched while setAllowAllIds(false) is in effect.
        if (!Config.allowAllIds) {
            return;
        }

        int pushStatus = GlobalConfig.getInstance().getPushStatus();

        boolean shouldFetch = pushStatus == 1 || pushStatus == 2;
        // Any registered code without an app config forces a fetch, e.g. codes 1234 and 5678 where
        // only 1234 has one.
        for (Integer code : CodePrefixSet.getCodes()) {
            if (ConfigManager.getInstance().findByTidPrefix(code) == null) {
                shouldFetch = true;
            }
        }
        if (shouldFetch && !fetchingConfigs) {
            // Set before queueing and cleared on the executor thread after the fetch; volatile so
            // the handler thread sees the change.
            fetchingConfigs = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadManager.fetchPushConfigs();
                    fetchingConfigs = false;
                }
            });
        }
    }

}
