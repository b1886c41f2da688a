/*
 * Connects Glide's OkHttp integration to the app's shared HTTP client from SVSNetworkUtils, so
 * image loads for GlideUrl models go through that client.
 */
package com.zalvono.dscam.misc

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.zalvono.svslib.core.util.SVSNetworkUtils

import java.io.InputStream

class SVSOkHttpUrlLoader : OkHttpUrlLoader(SVSNetworkUtils.getSyHttpClient().client) {
    class Factory : ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Each call builds a new loader, and teardown has nothing to release.
         */
        override fun build(multiFactory: MultiModelLoaderFactory): SVSOkHttpUrlLoader {
            return SVSOkHttpUrlLoader()
        }

        override fun teardown() {}
    }

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // The client is fetched again for every request, and the GlideUrl itself serves as the
        // cache key.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(SVSNetworkUtils.getSyHttpClient().client, model))
    }

}
