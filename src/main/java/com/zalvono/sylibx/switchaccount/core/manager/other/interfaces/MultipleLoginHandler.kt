package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces

/** Told of logins to more than one account at a time. */
interface MultipleLoginHandler
