package com.zalvono.svslib.ui.utils

import android.view.LayoutInflater
import android.view.View

/** The LayoutInflater of the view's context. */
fun View.getInflater(): LayoutInflater = LayoutInflater.from(context)

@JvmName("getInflaterOf")
fun getInflater(view: View): LayoutInflater = LayoutInflater.from(view.context)
