/*
 * Singleton API whose query method is built with version 1.
 */
package com.zalvono.svslib.core.net.api

object ApiInfo : AbsApi() {
	override val apiName = "SYNO.API.Info"

	val QUERY = ApiInfoQuery(1)
}
