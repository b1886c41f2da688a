/*
 * Value object keeping a mutable, initially empty map from string keys to ApiVo entries.
 */
package com.zalvono.svslib.core.vos

class QueryVo(
        var data: HashMap<String, ApiVo> = HashMap()
) : BasicVo() {

}
