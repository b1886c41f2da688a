package com.zalvono.sylibx.switchaccount.core.manager.other.interfaces

/** Told when the connection in use can no longer be used and another login is needed. */
interface SwitchHandler
