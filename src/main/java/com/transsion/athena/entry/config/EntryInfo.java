/*
 * Holds the upload state of one entry: its index, its PushConfig, a password index, an optional
 * AES cipher and a fixed Encryption level. Callers set the index, password index and cipher after
 * construction and read them back through the getters.
 */
package com.transsion.athena.entry.config;

import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.cache2.NetUtils;

public class EntryInfo {
        private PushConfig pushConfig;
        private int entryIndex;
        /**
         * -1 means no password index has been assigned yet.
         */
        private int passwordIndex = -1;

        /**
         * Null until setCipher is called.
         */
        private AesCipher cipher;

        /**
         * How uploads of this entry are encrypted: always level 0 (plain), as nothing sets another.
         */
        private final Encryption encryption = new Encryption(0);

        /**
         * Leaves entryIndex at 0 and gives the entry its own default PushConfig.
         */
        public EntryInfo() {
            pushConfig = new PushConfig();
        }

        /**
         * Keeps the caller's PushConfig object itself, so later changes through either reference
         * are seen by both.
         */
        public EntryInfo(int entryIndex, PushConfig pushConfig) {
            this.entryIndex = entryIndex;
            this.pushConfig = pushConfig;
        }

        public void setEntryIndex(int entryIndex) {
            this.entryIndex = entryIndex;
        }

        public int getEntryIndex() {
            return entryIndex;
        }

        /**
         * Any int is accepted, including -1; the value is logged together with the entry index
         * before it is stored.
         */
        public void setPasswordIndex(int index) {
            NetUtils.logger.debug(entryIndex +  " Password index:"+ index);
            if (entryIndex == 0) {
                NetUtils.logger.debug(entryIndex +  " Password index:"+ index);
            }
            passwordIndex = index;
        }

        public int getPasswordIndex() {
            return passwordIndex;
        }

        public PushConfig getPushConfig() {
            return pushConfig;
        }

        public void setCipher(AesCipher cipher) {
            this.cipher = cipher;
        }

        public AesCipher getCipher() {
            return cipher;
        }

        public Encryption getEncryption() {
            return encryption;
        }

        /**
         * Upload encryption: level 0 sends records as they are, any other level sends them
         * AES-encrypted with the entry's key and Base64-encoded.
         */
        public static class Encryption {
            private final int level;

            public Encryption(int level) {
                this.level = level;
            }

            public int getLevel() {
                return level;
            }
        }

    }
