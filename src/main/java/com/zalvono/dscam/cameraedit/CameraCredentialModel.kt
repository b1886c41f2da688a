package com.zalvono.dscam.cameraedit

import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo

/** Server calls shared by the screens that send a camera's credentials. */
object CameraCredentialModel {
    /** The server's encryption info for sending passwords; null when it can't be fetched. */
    fun fetchEncryptApi(): EncryptVo? = SynoUtils.safeFetchEncryptInfo()
}
