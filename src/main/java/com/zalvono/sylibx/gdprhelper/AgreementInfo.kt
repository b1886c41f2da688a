package com.zalvono.sylibx.gdprhelper

/** The user's answer: share usage data (UDC), and whether analytics collection follows it. */
class AgreementInfo(val isAgreeUdc: Boolean, val isAgreeFirebase: Boolean)
