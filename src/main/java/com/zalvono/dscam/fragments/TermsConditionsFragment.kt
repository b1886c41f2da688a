/*
 * Supplies UrlFragment with a fixed terms and conditions web address.
 */
package com.zalvono.dscam.fragments

class TermsConditionsFragment : UrlFragment() {
    override val url = "https://www.vendor.example/company/legal/terms_conditions"
}
