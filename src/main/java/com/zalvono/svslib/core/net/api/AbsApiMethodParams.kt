/*
 * Builds form key-value pairs from a request's properties by reflection. prepare fills api, method
 * and version from an AbsApiMethod, then toList sends them with the subclass's public properties,
 * and toString reuses toList. Call prepare first, or those three keep their defaults.
 */
package com.zalvono.svslib.core.net.api

import com.zalvono.svslib.core.net.ConnectionManager
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair
import java.lang.reflect.Modifier
import java.net.URL
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaGetter

abstract class AbsApiMethodParams {
	open val dsId: Int = 0
	protected var version: Int = 0
	protected var api = ""
	protected var method = ""
	open var targetUrl: URL = ConnectionManager.url
		protected set

	fun prepare(method: AbsApiMethod<*, *, *>) {
		api = method.getApi()?.apiName ?: ""
		this.method = method.methodName
		version = method.getSupportApiVersion()
	}

	fun toList(): ArrayList<BasicKeyValuePair> {
		val memberPropertySet: ArrayList<KProperty1<AbsApiMethodParams, *>> = arrayListOf()

		this::class.memberProperties
			.filterIsInstance<KProperty1<AbsApiMethodParams, *>>()
			.filter { isFieldAccessible(it) && isFieldAllowed(it) }
			.let {
				memberPropertySet.addAll(it)
			}

		// Each value goes through toString, so a null property is sent as the text null.
		return memberPropertySet.fold(arrayListOf()) { acc, property ->
			acc.add(BasicKeyValuePair(property.name, property.call(this).toString()))
			acc
		}
	}

	override fun toString(): String {
		return "$api : $method - v$version ${getParamString()}"
	}

	private fun getParamString(): String {
		return buildString {
			this@AbsApiMethodParams.toList().fold(ArrayList<String>()) { acc, basicKeyValuePair ->
				acc.add("${basicKeyValuePair.first}: ${basicKeyValuePair.second}")
				acc
			}.joinTo(this,
				prefix = "[",
				postfix = "]")
		}
	}

	private fun isFieldAccessible(kProp: KProperty1<*, *>): Boolean {
		when (kProp.name) {
			"version", "api", "method" -> {
				kProp.isAccessible = true
				return true
			}
			"targetUrl", "dsId" -> {
				return false
			}
			else -> {
				kProp.javaGetter?.let { javaGetter ->
					return Modifier.isPublic(javaGetter.modifiers)
				}
			}
		}
		// A property with no Java getter is left out.
		return false
	}

	/**
	 * Override to drop more properties.
	 */
	protected open fun isFieldAllowed(property: KProperty1<*, *>): Boolean {
		return true
	}
}
