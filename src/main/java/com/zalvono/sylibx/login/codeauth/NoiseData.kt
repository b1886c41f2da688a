package com.zalvono.sylibx.login.codeauth

/** What a web (code) login leaves to resume the session without a password: the device id it was given. */
data class NoiseData(val did: String)
