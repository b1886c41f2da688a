package com.zalvono.svslib.core.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.BulletSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import com.zalvono.svslib.core.model.SVSManager
import java.util.Locale

/**
 * Escapes backslash, quote and the \b \f \n \r \t controls. Other characters, including '/' and
 * other control codes, pass through unchanged, and no surrounding quotes are added. For example,
 * a"b followed by a newline becomes a\"b\n.
 */
fun String.toJsonStringValue(): String =
        with(StringBuilder()) {
            for (i in 0..this@toJsonStringValue.lastIndex) {
                val char = this@toJsonStringValue[i]
                when (char) {
                    '\\' -> append("\\\\")
                    '\"' -> append("\\\"")
                    '\b' -> append("\\b")
                    '\u000C' -> append("\\f")
                    '\n' -> append("\\n")
                    '\r' -> append("\\r")
                    '\t' -> append("\\t")
                    else -> append(char)
                }
            }
            toString()
        }

fun String.unescapeFromJson(): String =
        with(StringBuilder()) {
            var i = 0
            while (i <= this@unescapeFromJson.lastIndex) {
                val char = this@unescapeFromJson[i]
                // A backslash in the last position is kept literally, which keeps i + 1 within
                // bounds below.
                if (char != '\\' || i == this@unescapeFromJson.lastIndex) {
                    append(char)
                } else {
                    when (this@unescapeFromJson[i + 1]) {
                        '\\' -> append('\\')
                        '/' -> append('/')
                        'b' -> append('\b')
                        'f' -> append('\u000C')
                        'n' -> append('\n')
                        'r' -> append('\r')
                        't' -> append('\t')
                        else -> append(this@unescapeFromJson[i + 1])
                    }
                    // Skips the escaped character so it is not read again as a new character.
                    ++i
                }
                ++i
            }
            toString()
        }

/**
 * Length must be from 1 to the limit, inclusive, before any pattern is tested. Because the length
 * is at least 1, the start check always has a character to match.
 */
fun String.isValidCameraName(): Boolean =
        if (IntRange(1, getCamNameMaxLength()).contains(this.length)) {
            val invalidPattern = """[\\{}|^\[\]?=:+/*()$!."#%&',;<>@`~]""".toRegex()
            // Name cannot contain anyone of \ { } | ^ [ ] ? = : + / * ( ) $ ! . " #  % & ' , ; < > @ ` ~
            !invalidPattern.containsMatchIn(this) && """^[^\-\s]""".toRegex().containsMatchIn(this) && """\S$""".toRegex().containsMatchIn(this)
            // Name cannot start with - or space
            // Name cannot end with space
        } else {
            false
        }

/**
 * Servers at 9.2.3 or later accept 192 characters; older ones accept 64.
 */
private fun getCamNameMaxLength() = if (SVSPkgVersionUtils.isSupportLongCamName()) 192 else 64

fun @receiver:StringRes Int.str(context: Context) = context.resources.getString(this)

/**
 * Formats with the device's default locale, so numeric arguments follow its digits and separators.
 */
fun @receiver:StringRes Int.str(context: Context, vararg args: Any?) = String.format(Locale.getDefault(), this.str(context), *args)

// Replace string res id referencing interleaving string with " {%d}" with the specified string,
// e.g. If int id is param_require_name_param_require_detail and string value is "Type the {0} you need {1}",
// int.synoStr(context,"username", "to create the account") will produce result "Type the username you need to create the account."
fun @receiver:StringRes Int.synoStr(context: Context, vararg args: CharSequence): CharSequence =
        this.str(context).replaceSynoToken(*args)

// Replace string res id referencing interleaving string with " {%d}" with the specified StringRes,
// e.g. If int id is param_require_name_param_require_detail and string value is "Type the {0} you need {1}",
// int.synoStr(context, R.string.username, R.string.to_create_the_account) will produce result
// "Type the username you need to create the account."
fun @receiver:StringRes Int.synoStr(context: Context, @StringRes vararg args: Int): CharSequence =
        this.str(context).replaceSynoToken(*args.map { it.str(context) }.toTypedArray())

// Replace string res id referencing interleaving string with " {%d}" with alternatively string bold text from varargs of arguments,
// e.g. If int id is param_require_name_param_require_detail and string value is "Type the {0} you need {1}",
// int.synoStrWithBoldSubString(context, R.string.username, R.string.to_create_the_account) will produce result
// "Type the username you need to create the account."
fun @receiver:StringRes Int.synoStrWithBoldSubString(context: Context, @StringRes vararg args: Int): CharSequence =
        this.str(context).replaceSynoToken(*args.map {
            SpannableString(it.str(context)).apply {
                // Bold covers the whole argument, so the entire inserted text is emphasized.
                setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }.toTypedArray())

/**
 * Convert a list with return character to bullet list
 *
 * Returns a bullet Spannable string list with return string
 */
fun List<Int>.toBulletedList(context: Context): CharSequence =
    this.map { it.str(context) }.toBulletedList()

fun List<String>.toBulletedList(): SpannableStringBuilder {
    // Joining into a SpannableStringBuilder keeps each item's span, and items are separated by
    // "\n".
    return this.joinTo(SpannableStringBuilder(), "\n") {
        SpannableString(it).apply {
            // 16 is the bullet's gap width in pixels.
            setSpan(BulletSpan(16), 0, this.length, 0)
        }
    }
}

// Replace interleaving string with " {%d}" in CharSequence with the specified vararg CharSequence supporting sequences,
// e.g. String "Type the {0} you need {1}" will produce "Type the username you need to create the account."
// if the vararg arguments is "username", "to create the account" in that order.
fun CharSequence.replaceSynoToken(vararg args: CharSequence): CharSequence =
        TextUtils.replace(this, args.mapIndexed { index, _ -> String.format(Locale.ROOT, "{%d}", index) }.toTypedArray(), args)

object SVSStringUtils {
    @JvmStatic
    fun getString(@StringRes resId: Int): String = SVSManager.context.getString(resId)
}

@JvmName("synoStrOf")
fun synoStr(@StringRes resId: Int, context: Context, vararg args: CharSequence): CharSequence = resId.synoStr(context, *args)

@JvmName("strOf")
fun str(@StringRes resId: Int, context: Context): String = resId.str(context)
