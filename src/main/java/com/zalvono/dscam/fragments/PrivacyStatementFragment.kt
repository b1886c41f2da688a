/*
 * Supplies UrlFragment with the privacy statement address, read from a string resource.
 */
package com.zalvono.dscam.fragments

import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.SVSUtils

class PrivacyStatementFragment : UrlFragment() {
    override val url: String = SVSUtils.getString(R.string.privacy_statement_link)
}
