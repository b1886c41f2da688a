/*
 * Loads a camera snapshot as a Bitmap and keeps the first successful result in memory. getSnapShot
 * returns the cached bitmap when there is one. Otherwise it moves to the IO dispatcher, gets a URL
 * from the snapshot provider using the account and password, and wraps that URL with headers
 * through NetworkUtils. It then waits on a Glide bitmap request. Any failure is logged and returns
 * null, and the cache stays empty so a later call tries again.
 */
package com.zalvono.dscam.repositories

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.zalvono.dscam.models.CamSnapshotProvider
import com.zalvono.dscam.utils.NetworkUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CamSnapShotRepository(private val model: CamSnapshotProvider) : BaseRepository, TagName {
    /**
     * Set only after a successful load and never cleared in this class, so later calls return this
     * bitmap even if they pass different credentials.
     */
    private var snapshotCache: Bitmap? = null

    suspend fun getSnapShot(context: Context, account: String = "", password: String = ""): Bitmap? {
        return snapshotCache ?: run {
            withContext(Dispatchers.IO) {

                try {
                    val url = getSnapshotUrl(model, account, password)
                    // get() blocks the calling thread until Glide finishes, which is why the load
                    // runs inside Dispatchers.IO.
                    Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .submit()
                        .get()
                        .also { snapshotCache = it }
                } catch (e: IllegalArgumentException) {
                    e.message?.let { LogUtility.e(tagName, it) }
                    null
                } catch (e: Exception) {
                    // Exceptions other than IllegalArgumentException are logged with a fixed text
                    // and without their message.
                    LogUtility.e(tagName, "Glide loading failed")
                    null
                }
            }
        }
    }

    private suspend fun getSnapshotUrl(model: CamSnapshotProvider, account: String, password: String): GlideUrl {
        return withContext(Dispatchers.IO) {
            model.snapshotUrl(account, password)
        }.run {
            NetworkUtils.getGlideUrlWithHeader(this)
        }
    }
}
