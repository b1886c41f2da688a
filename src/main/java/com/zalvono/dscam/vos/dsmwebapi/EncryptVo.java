/*
 * Response whose data carries a cipher key, a cipher token, a public key and a server time, each
 * read through a getter on the inner CipherDataVo. getData returns null until data is filled.
 */
package com.zalvono.dscam.vos.dsmwebapi;

import com.zalvono.svslib.core.vos.BasicVo;

/**
 * This extends the svslib BasicVo, not the one in com.zalvono.dscam.vos.
 */
public class EncryptVo extends BasicVo {
    private CipherDataVo data;

    public CipherDataVo getData() {
        return data;
    }

    public class CipherDataVo {
        private String cipherkey;
        private String ciphertoken;
        private String public_key;
        /**
         * server_time is held as an int and returned unchanged, reading 0 until it is filled.
         */
        private int server_time;

        public String getCipherKey() {
            return cipherkey;
        }

        public String getCipherToken() {
            return ciphertoken;
        }

        public String getPublicKey() {
            return public_key;
        }

        public int getServerTime() {
            return server_time;
        }
    }
}
