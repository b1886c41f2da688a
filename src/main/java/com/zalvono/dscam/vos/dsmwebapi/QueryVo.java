/*
 * Response whose data maps String keys to ApiVo entries; getData returns the held map itself.
 */
package com.zalvono.dscam.vos.dsmwebapi;

import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;

import java.util.HashMap;

public class QueryVo extends BasicVo {
    private HashMap<String, ApiVo> data;

    public HashMap<String, ApiVo> getData() {
        return data;
    }
}
