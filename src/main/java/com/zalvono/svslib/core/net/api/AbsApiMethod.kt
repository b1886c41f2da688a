package com.zalvono.svslib.core.net.api

import com.google.gson.Gson
import com.zalvono.svslib.core.net.ConnectionManager
import com.zalvono.svslib.core.net.error.NoSuchApiException
import com.zalvono.sylib.syhttp3.requestBody.SyFormEncodingBuilder
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.allSupertypes
import kotlin.reflect.jvm.javaType
import okhttp3.Request
import okhttp3.Response

/**
 *  AbsApiMethod
 *  - I contain how to execute query and return result, you must pass Params in me then I return your Result(Vo type)
 *
 *  @param	ApiType A type I can extract API name and [com.zalvono.svslib.core.net.api.AbsApi]'s public cast value
 *  @param 	ParamsType A type I can pass query params
 *  @param 	ReturnType A type I can store execute result and return to outsider
 *
 *  Please don't pass Protocol , Account or other relevant object to me ( prefer object not in [com.zalvono.svslib] or [com.zalvono.sylib] )
 */
abstract class AbsApiMethod<ApiType : AbsApi, ParamsType : AbsApiMethodParams, ReturnType> {

	protected abstract val apiVersion: Int
	protected open val parseJson = true

	abstract val methodName: String

	/**
	 * The first type argument must be a Kotlin object. For any other class, objectInstance is null
	 * and so is the result.
	 */
	fun getApi(): AbsApi? {
		//get public static instance kClass -> T => ApiInfo
		return (getArgumentType(0).classifier as KClass<*>).objectInstance as AbsApi?
	}

	fun getSupportApiVersion(): Int {
		// -1 when the API is unknown
		return getApi()?.getSupportVersion(apiVersion) ?: -1
	}

	fun isApiValid(): Boolean {
		return ConnectionManager.hasApi(getApi()?.apiName ?: "")
	}

	fun create(params: ParamsType): ApiMethodExecutor<ApiType, ParamsType, ReturnType> {
		return ApiMethodExecutor(this, params)
	}

	open fun preExecute(params: ParamsType) {}

	/**
	 * When parseJson is false, the request is never sent and the result is null.
	 */
	open fun doExecute(params: ParamsType): ReturnType? {
		return if (parseJson) {
			// The target type comes from the third type argument. For ApiInfoQuery that is
			// QueryVo.
			Gson().fromJson(query(params).body?.let { it.string() }, getReturnType())
		} else {
			null
		}
	}

	open fun onDataReady(data: ReturnType) {}
	open fun onExecuteComplete(data: ReturnType, params: ParamsType) {}

	private fun query(params: ParamsType): Response {
		val api = getApi() ?: throw NoSuchApiException()
		val httpUrl = ConnectionManager.getConvertUrl(params.targetUrl, api)
		val formBuilder: SyFormEncodingBuilder = SyFormEncodingBuilder()

		formBuilder.addAll(params.toList())

		val body = formBuilder.build()
		val syRequest =
			Request.Builder()
				.url(httpUrl)
				.post(body)
				.addHeader("Connection", "close")
				.build()

		// Synchronous call that blocks the calling thread.
		return ConnectionManager.httpClient.newCall(syRequest).execute()
	}

	@Suppress("DEPRECATION")
	private fun getArgumentType(index: Int): KType {
		// Searches all supertypes, so a class several levels below AbsApiMethod still resolves.
		// Throws ClassCastException if it is not found.
		return this::class.allSupertypes.find {
			it.classifier == AbsApiMethod::class //find super class -> AbsApiMethod<*,*,*>
		}?.arguments?.let {
			it[index]
		}?.type ?: throw ClassCastException("Cannot find AbsApiMethod as super class of ${this::class}")
	}

	private fun getReturnType(): Type {
		return getArgumentType(2).javaType
	}
}
