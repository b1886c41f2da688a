/*
 * Signals the hole-punching failure that onDScamLoginFail retries.
 */
package com.zalvono.dscam.helper

class LongHolePunchingException : Exception()
