/*
 * Shows a two-page instant search tutorial, each page with an image, a title and a description.
 * Once the dialog is dismissed, it records through PrefUtils that the tutorial need not be shown
 * again.
 */
package com.zalvono.dscam.instantsearch

import android.content.Context
import android.os.Bundle

import com.zalvono.dscam.R
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.ui.component.dialog.TutorialDialog

class InstantSearchTutorialDialog(context: Context) : TutorialDialog(context) {
    override val pageList: List<TutorialPage> = listOf(
        SimpleTutorialPage(
            R.drawable.img_instant_search_release,
            R.string.tutorial_instant_search_page1_title,
            R.string.tutorial_instant_search_page1_desc
        ),
        SimpleTutorialPage(
            R.drawable.img_instant_search_guide,
            R.string.tutorial_instant_search_page2_title,
            R.string.tutorial_instant_search_page2_desc
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is cleared on any dismissal, however it is caused, not only after the last
        // page.
        setOnDismissListener {
            PrefUtils.setNeedShowInstantSearchTutorial(false)
        }
    }
}
