package com.zalvono.sylibx.sycertificatemanager

/** A server certificate the user trusted for an address: its SHA-256 fingerprint, subject and issuer. */
data class CertificateItem(
    val userInputAddress: String,
    val fingerprint: String,
    val subject: String,
    val issuer: String
)
