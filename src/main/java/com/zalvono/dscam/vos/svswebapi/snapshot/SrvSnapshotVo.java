/*
 * Serializable response wrapper in which data holds an inner object whose own data field is the
 * list of SrvSingleSnapshotVo records, reached as data.data.
 */
package com.zalvono.dscam.vos.svswebapi.snapshot;

import com.zalvono.dscam.vos.BasicVo;

import java.io.Serializable;
import java.util.ArrayList;

public class SrvSnapshotVo extends BasicVo implements Serializable {

    private static final long serialVersionUID = 6198107221058221082L;

    public SrvSnapshotDataVo data;

    /**
     * Non-static inner class, so serializing it also writes the enclosing SrvSnapshotVo through
     * the implicit outer reference; that works only because the outer class is Serializable too.
     */
    public class SrvSnapshotDataVo extends BasicVo implements Serializable {

        private static final long serialVersionUID = 6198107221058221084L;

        public ArrayList<SrvSingleSnapshotVo> data;
    }

}
