package com.zalvono.sylibx.login.ui.constant

/** What an app sets on its login form. */
interface ILoginUiConstant

open class DefaultLoginUiConstant : ILoginUiConstant

/** What an app sets on its login portal. */
interface ILoginPortalUiConstant

open class DefaultLoginPortalUiConstant : ILoginPortalUiConstant
