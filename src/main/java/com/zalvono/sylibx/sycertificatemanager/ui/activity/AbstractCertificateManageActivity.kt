package com.zalvono.sylibx.sycertificatemanager.ui.activity

/** The certificate list an app opens from its settings and on certificate errors. */
abstract class AbstractCertificateManageActivity : BaseAbstractCertificateManageActivity()
