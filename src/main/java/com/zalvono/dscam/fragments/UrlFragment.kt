/*
 * Shows a single link in the fragment_support layout and opens the subclass's url in an
 * ACTION_VIEW activity. The url is opened automatically on first creation and again whenever the
 * link is clicked.
 */
package com.zalvono.dscam.fragments

import android.app.Fragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalvono.dscam.R

abstract class UrlFragment : Fragment() {
    protected abstract val url: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(com.zalvono.dscam.R.layout.fragment_support, container, false)
        // The visible text comes from visit_support_website. The click listener below opens url
        // directly and does not use this href.
        val linkHtml = "<a href=\" " + url + " \">" + getString(com.zalvono.dscam.R.string.visit_support_website) + "</a>"
        // The view may be missing or not a TextView. The safe cast plus this?.let then skip the
        // link setup, but the view is still returned.
        view.findViewById<View>(R.id.textView)?.let { it as? TextView }.apply {
            this?.let {
                // The flags overload of fromHtml exists only from API 24 (N), so older devices use
                // the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    it.text = Html.fromHtml(linkHtml, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    it.text = Html.fromHtml(linkHtml)
                }
                it.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
                }
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // savedInstanceState is null only on first creation, so the browser is not reopened after
        // recreation, for example after rotation.
        if (savedInstanceState == null) {
            startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
        }
    }
}
