package com.zalvono.dscam.fragments

import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils

class PrivacyStatementFragment : UrlFragment() {
    /**
     * Read once when the fragment is constructed; UrlFragment shows it as a link and also opens it
     * on first creation.
     */
    override val url: String = SynoUtils.getString(R.string.privacy_statement_link)
}
