/*
 * Shows a paged tutorial in a dialog that cannot be cancelled and has a transparent window
 * background, with pages supplied by subclasses through pageList. The adapter gives each position
 * its own view type, so every page inflates its own layout and runs onInflate on the view it
 * creates. A page-change callback records the current index and relabels the single button. The
 * button's click handler reads that index to either advance one page or dismiss on the last one.
 * TabLayoutMediator mirrors the pager as a row of dots.
 */
package com.zalvono.svslib.ui.component.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.databinding.SimpleTutorialPageBinding
import com.zalvono.svslib.ui.databinding.WidgetTutorialDialogBinding
import com.zalvono.svslib.ui.utils.getInflater

abstract class TutorialDialog(context: Context) : AppCompatDialog(context) {

    /**
     * onInflate runs when the adapter creates this page's view, and onBind runs each time the
     * holder is bound, so content that is fixed per page belongs in onInflate.
     */
    open class TutorialPage(@LayoutRes val layoutResId: Int) {
        open fun onInflate(view: View) {}
        open fun onBind(holder: StepViewHolder) {}
    }

    open class SimpleTutorialPage(
        @DrawableRes val imageResId: Int,
        @StringRes val titleResId: Int,
        @StringRes val descResId: Int
    ) : TutorialPage(R.layout.simple_tutorial_page) {

        /**
         * Fills the image, title and description once at inflation, because these resource ids
         * never change for the page.
         */
        override fun onInflate(view: View) {
            SimpleTutorialPageBinding.bind(view).apply {
                tutorialImage.setImageResource(imageResId)
                tutorialTitle.setText(titleResId)
                tutorialDesc.setText(descResId)
            }
        }
    }

    class StepViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class TutorialContentAdapter(
        private val pageList: List<TutorialPage>
    ) : RecyclerView.Adapter<StepViewHolder>() {

        /**
         * Each position is its own view type, so a page's view is never recycled into another page
         * that may have a different layout; for example, position 2 gets type 2 and is built from
         * pageList[2].
         */
        override fun getItemViewType(position: Int): Int = position

        override fun getItemCount(): Int = pageList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StepViewHolder {
            // viewType equals the position, so it indexes the page list directly.
            val page = pageList[viewType]
            val view = parent.getInflater().inflate(page.layoutResId, parent, false)
            page.onInflate(view)

            return StepViewHolder(view)
        }

        override fun onBindViewHolder(holder: StepViewHolder, position: Int) = pageList[position].onBind(holder)
    }

    protected abstract val pageList: List<TutorialPage>

    /**
     * Written only by onPageSelected and starts at 0, the pager's first item.
     */
    private var currentPageIndex = 0

    /**
     * Lazy, so layoutInflater is first used in initStyle through setContentView.
     */
    private val binding by lazy { WidgetTutorialDialogBinding.inflate(layoutInflater) }
    private val contentAdapter: TutorialContentAdapter by lazy { TutorialContentAdapter(pageList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStyle()
        binding.tutorialDialogButton.setOnClickListener {
            // With 3 pages lastIndex is 2: at index 1 a tap moves to page 2, where onPageSelected
            // relabels the button to got_it, and the next tap dismisses.
            if (currentPageIndex == pageList.lastIndex) dismiss()
            else binding.tutorialPager.setCurrentItem(currentPageIndex + 1)
        }

        binding.tutorialPager.adapter = contentAdapter
        // The tab configurator is empty because the tabs serve only as indicator dots, one per
        // adapter item.
        TabLayoutMediator(binding.tabDots, binding.tutorialPager) { tab, position -> }
            .attach()
    }

    private fun initStyle() {
        // Back presses and outside touches do not close the dialog; the button on the last page
        // calls dismiss.
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(binding.root)

        // Registered in initStyle, which runs before the adapter is attached in onCreate.
        binding.tutorialPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentPageIndex = position
                binding.tutorialDialogButton.setText(
                    if (position == pageList.lastIndex) R.string.got_it else R.string.str_next
                )
            }
        })
    }
}
