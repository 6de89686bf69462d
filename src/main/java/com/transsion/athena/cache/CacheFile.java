/*
 * Stores event records as separately encrypted entries in one file with a fixed header, taking an
 * exclusive file lock for each write or full read. The constructor lays down the header once and
 * picks a key index from the shared key pool. append reads that header, encrypts a record with
 * that key, bumps the count and stores the record's cumulative end offset. readAll walks the
 * offsets in order to decrypt each entry and keep only valid events. isFull and readCount read
 * just the count at byte 0, without the lock.
 */
package com.transsion.athena.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONObject;

import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.GlobalConfig;

/**
 * File layout: int record count, int key index, then a table of cumulative record end
 * offsets starting at byte 40, followed by the encrypted records from byte 32808 on.
 */
public class CacheFile {
    private File file;

    /**
     * Creates the file if it is absent. A file of 8192 bytes or more is taken as already
     * initialised and left untouched, so its header and key index survive reopening.
     */
    public CacheFile(String path) {
        file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileLock fLock = null;
        FileChannel fc = null;
        RandomAccessFile raf = null;
        try {
            //文件已满
            if (file.length() >= 8192){
                return;
            }
            raf = new RandomAccessFile(file, "rw");
            fc = raf.getChannel();
            // lock blocks until no other process holds a lock on the file; finally releases it
            // before the channel is closed.
            fLock = fc.lock();
            //写入时的位置+总个数+8K数据区
            int arrayLength = 10 * 4 + 8192 * 4;
            ByteBuffer locByteBuffer = ByteBuffer.allocate(arrayLength);

            //当前位置为0
            locByteBuffer.putInt(0, 0);
            //key的位置
            locByteBuffer.putInt(4, (int) (System.currentTimeMillis() % (GlobalConfig.getInstance().keyPoolBytes.size() > 0 ? GlobalConfig.getInstance().keyPoolBytes.size() : Config.keyPool.size())));
            //位置存储区
            for (int i = 0; i < 8192; i += 4) {
                // Fills every fourth table slot with its own index. append later overwrites slot n
                // with record n's end offset, and readAll reads only slots below the count.
                locByteBuffer.putInt((i + 10) * 4, i);
            }
            raf.seek(0);
            // Writes the full 32808-byte header, which makes the file longer than 8192 bytes, so
            // later constructions skip initialisation.
            raf.write(locByteBuffer.array());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    if (fLock != null) {
                        fLock.release();
                    }
                    if (fc != null) {
                        fc.close();
                    }
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void append(String record) {
        FileLock fLock = null;
        FileChannel fc = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            fc = raf.getChannel();
            fLock = fc.lock();

            //写入时的位置+总个数+8K数据区
            int arrayLength = 10 * 4 + 8192 * 4;
            ByteBuffer locByteBuffer = ByteBuffer.allocate(arrayLength);
            //读取位置
            raf.seek(0);
            raf.read(locByteBuffer.array(), 0, arrayLength);
            int keyPosition = locByteBuffer.getInt(4);
            // The index stored at byte 4 selects the key. GlobalConfig's pool is used whenever it
            // is non-empty, otherwise Config.keyPool, which is the same choice readAll makes.
            byte[] key = (GlobalConfig.getInstance().keyPoolBytes.size() > 0 ? GlobalConfig.getInstance().keyPoolBytes.get(keyPosition) : Config.keyPool.get(keyPosition));
            byte[] encrypted = new AesCipher(key).encrypt(record);
            int index = locByteBuffer.getInt(0);
            int lastIndex=0;
            if (index > 0) {
                // For a count of n, the previous record's end offset sits at byte (n-1+10)*4; with
                // no records yet, writing starts at data offset 0.
                lastIndex = locByteBuffer.getInt((index - 1 + 10) * 4);
            } //如果是第一次，进行赋值
            //当前位置+1
            locByteBuffer.putInt(0, index + 1);
            //当前位置写入总长度
            locByteBuffer.putInt((index + 10) * 4, lastIndex + encrypted.length);
            // If encrypt returned null, encrypted.length has already thrown, so neither the header
            // nor any data is written.
            raf.seek(0);
            raf.write(locByteBuffer.array());
            // Example: a first 48-byte record stores 48 at byte 40 and fills bytes 32808..32855. A
            // second 32-byte record gets lastIndex 48, stores 80 at byte 44 and starts at byte
            // 32856.
            raf.seek(arrayLength + lastIndex);
            raf.write(encrypted, 0, encrypted.length);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    if (fLock != null) {
                        fLock.release();
                    }
                    if (fc != null) {
                        fc.close();
                    }
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the valid records, each followed by a newline, or an empty string if there are none.
     */
    public String readAll() {
        FileLock fLock = null;
        FileChannel fc = null;
        RandomAccessFile raf = null;

        StringBuilder stringBuilder = new StringBuilder();
        try {
            raf = new RandomAccessFile(file, "rw");
            fc = raf.getChannel();
            fLock = fc.lock();

            //写入时的位置+总个数+8K数据区
            int arrayLength = 10 * 4 + 8192 * 4;
            ByteBuffer locByteBuffer = ByteBuffer.allocate(arrayLength);
            raf.seek(0);
            // After this read the file pointer sits at byte 32808, the start of the first record,
            // so the loop reads records back to back without seeking.
            raf.read(locByteBuffer.array(), 0, arrayLength);
            int keyIndex = locByteBuffer.getInt(4);
            byte[] key = GlobalConfig.getInstance().keyPoolBytes.size() > 0 ? GlobalConfig.getInstance().keyPoolBytes.get(keyIndex) : Config.keyPool.get(keyIndex);

            AesCipher cipher = new AesCipher(key);

            for (int i = 0; i < locByteBuffer.getInt(0); i++) {
                byte[] byteArray;
                if (i == 0) {
                    int count= locByteBuffer.getInt((i + 10) * 4);
                    byteArray = new byte[count];
                    raf.read(byteArray, 0, count);
                }else {
                    // A record's length is its end offset minus the previous record's end offset,
                    // for example 80 - 48 = 32.
                    int count= locByteBuffer.getInt((i + 10) * 4)- locByteBuffer.getInt((i-1 + 10) * 4);
                    byteArray = new byte[count];
                    raf.read(byteArray, 0, count);
                }
                // A record that fails to decrypt gives null, and new String(null) throws, which
                // sends control to the catch block.
                String record = new String(cipher.decrypt(byteArray));
                // Records that decrypt but are not JSON carrying both tid and event are dropped
                // without notice.
                if (isValidEvent(record)) {
                    stringBuilder.append(record).append("\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure deletes the whole file, yet the records gathered before it are still
            // returned.
            file.delete();
        } finally {
            if (raf != null) {
                try {
                    if (fLock != null) {
                        fLock.release();
                    }
                    if (fc != null) {
                        fc.close();
                    }
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns true only for JSON object text that has both keys; text that fails to parse gives
     * false.
     */
    private boolean isValidEvent(String event) {
        boolean valid = false;
        try {
            JSONObject eventEntryJsonObj = new JSONObject(event);
            if (eventEntryJsonObj.has("tid") && eventEntryJsonObj.has("event")) {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return valid;
    }

    /**
     * Reads the count without taking the lock. 8192 records marks the file full, and an unreadable
     * file counts as not full.
     */
    public boolean isFull() {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.seek(0);
            int count = raf.readInt();
            return count >= 8192;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same unlocked read of the first int. Errors, including a file shorter than four bytes,
     * return 0.
     */
    public int readCount() {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            raf.seek(0);
            return raf.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
