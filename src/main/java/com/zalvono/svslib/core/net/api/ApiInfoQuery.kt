/*
 * Defines ApiInfo's query method returning a QueryVo; its Params sends query with value all.
 */
package com.zalvono.svslib.core.net.api

import com.zalvono.svslib.core.vos.QueryVo

class ApiInfoQuery(override val apiVersion: Int) : AbsApiMethod<ApiInfo, ApiInfoQuery.Params, QueryVo>() {

	override val methodName: String = "query"

	class Params : AbsApiMethodParams() {
		val query = "all"
	}
}
