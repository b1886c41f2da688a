package com.zalvono.sylibx.sycertificatemanager

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.security.MessageDigest
import java.security.cert.X509Certificate

/** The certificates the user trusted, kept as JSON in private preferences. */
class CertificateStorageManager private constructor(context: Context) {
    private val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    private val items: MutableList<CertificateItem> by lazy {
        try {
            Gson().fromJson<MutableList<CertificateItem>>(pref.getString(KEY, null), object : TypeToken<MutableList<CertificateItem>>() {}.type)
        } catch (e: Exception) {
            null
        } ?: mutableListOf()
    }

    val allTrustedCertificateItems: List<CertificateItem>
        @Synchronized get() = items.toList()

    /** Trusts the certificate for its address, in place of one trusted before. */
    @Synchronized
    fun trust(item: CertificateItem) {
        items.removeAll { it.userInputAddress.equals(item.userInputAddress, ignoreCase = true) }
        items.add(item)
        save()
        CertificateShare.getCallBack().onAddItem(item)
    }

    @Synchronized
    fun delete(item: CertificateItem) {
        if (items.remove(item)) {
            save()
            CertificateShare.getCallBack().onDeleteItem(item)
        }
    }

    private fun save() = pref.edit().putString(KEY, Gson().toJson(items)).apply()

    companion object {
        private const val PREF_NAME = "sycertificatemanager.pref"
        private const val KEY = "trusted"
        private var instance: CertificateStorageManager? = null

        /** False once a connection met a certificate that is not trusted. */
        @JvmStatic
        var isLegalCertificate = true
            private set

        @JvmStatic
        fun setIsLegalCertificate(legal: Boolean) {
            isLegalCertificate = legal
        }

        @Synchronized
        @JvmStatic
        fun getInstance(context: Context?): CertificateStorageManager =
            instance ?: CertificateStorageManager(requireNotNull(context).applicationContext).also { instance = it }

        /** Whether the user trusted this server certificate, by its fingerprint. */
        @JvmStatic
        fun isTrusted(certificate: X509Certificate): Boolean =
            instance?.allTrustedCertificateItems?.any { it.fingerprint == fingerprintOf(certificate) } == true

        /** The certificate's SHA-256 fingerprint as colon-separated hex. */
        @JvmStatic
        fun fingerprintOf(certificate: X509Certificate): String =
            MessageDigest.getInstance("SHA-256").digest(certificate.encoded).joinToString(":") { "%02X".format(it) }

        /** The trusted certificate of the address, null when none is. */
        @JvmStatic
        fun getCurrentUsedCertificateItem(userInputAddress: String): CertificateItem? =
            instance?.allTrustedCertificateItems?.firstOrNull { it.userInputAddress.equals(userInputAddress, ignoreCase = true) }
    }
}
