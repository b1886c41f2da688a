package com.zalvono.dscam.utils

/**
 * Single shared instance whose behaviour comes entirely from FcmFirebaseManager.
 */
object FirebaseManager : FcmFirebaseManager()
