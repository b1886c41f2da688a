package com.zalvono.sylibx.login.throwable

/** A switch the library reads from the manifest's meta-data is not there. */
class MetaDataNotFoundError(key: String) : Error("Meta-data \"$key\" not found in the manifest")

/** The stored session of a connection was ended on the server; a new login is needed. */
class LoginRevokedException : Exception("Login revoked")

/** The server runs a system this client does not support. */
class BeeNotSupportException : Exception("Server system not supported")
