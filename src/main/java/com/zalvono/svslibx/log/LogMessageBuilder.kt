/*
 * Builds one log string from a message prefixed by bracketed identifiers, followed by
 * comma-separated details.
 */
package com.zalvono.svslibx.log

class LogMessageBuilder(private vararg val identifiers: String) {
    var message: String = ""
    private val details = mutableListOf<Pair<String, String>>()

    fun detail(key: String, value: String) {
        details += key to value
    }

    /**
     * Identifiers A, B, message hi and detail k=v give "[A][B] hi\nk = v"; an empty message drops
     * the identifiers.
     */
    internal fun build(): String = "${message.withIdentifier()}\n${details.joinToString(", ") { (key, value) -> "$key = $value" }}"

    private fun String.withIdentifier(): String = if (isEmpty()) {
        this
    } else {
        "${identifiers.joinToString("") { "[$it]" }} $this"
    }
}
