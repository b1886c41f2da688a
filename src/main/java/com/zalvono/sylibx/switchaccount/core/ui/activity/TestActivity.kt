/*
 * Declares an empty activity with only what AppCompatActivity provides.
 */
package com.zalvono.sylibx.switchaccount.core.ui.activity

import androidx.appcompat.app.AppCompatActivity

class TestActivity: AppCompatActivity()
