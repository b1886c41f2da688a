package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

import java.util.List;

/**
 * Response of the camera GetStmKey call: one stream key for each camera of each DS.
 */
public class StmKeyVo extends BasicVo {
    private StmKeysVo data;

    public StmKeysVo getData() {
        return data;
    }

    public static class StmKeysVo {
        private List<StmKey> stmKeys;

        public List<StmKey> getStmKeys() {
            return stmKeys;
        }
    }

    public static class StmKey {
        private int dsId;
        private int camId;
        private String stmKey;

        public int getDsId() {
            return dsId;
        }

        public int getCamId() {
            return camId;
        }

        public String getStmKey() {
            return stmKey;
        }
    }
}
