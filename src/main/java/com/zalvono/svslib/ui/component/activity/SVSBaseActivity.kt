package com.zalvono.svslib.ui.component.activity

import com.zalvono.svslib.core.define.TagName
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.bind.LoadingViewModelInterface
import com.zalvono.svslib.ui.databinding.SimpleActivityBinding
import kotlinx.coroutines.launch

/**
 * Base of the app's screens: shows [binding] (by default the plain container layout), the title
 * [titleResId] with an up button, loads [childFragmentClass] into R.id.container, and shows a
 * loading indicator while [loadingProvider] is loading: a non-cancelable dialog when
 * [isLoadingBlocking], else a progress bar over the content.
 */
abstract class SVSBaseActivity : AppCompatActivity(), TagName {

    open val titleResId: Int = 0

    open val childFragmentClass: Class<out Fragment>? = null

    /** When false, the subclass calls [loadChildFragment] itself (for example once data is loaded). */
    open val autoLoadChildFragment: Boolean = true

    protected open val binding: ViewBinding? by lazy { SimpleActivityBinding.inflate(layoutInflater) }

    open val loadingProvider: LoadingViewModelInterface? = null

    open val isLoadingBlocking: Boolean = false

    /** The view shown in the blocking loading dialog; a spinning progress bar when null. */
    open val loadingBinding: ViewBinding? = null

    open var blockingLoadingMessageResId: Int = 0

    /** Shows or hides the loading indicator by hand, beside [loadingProvider]. */
    @set:JvmName("updateLoading")
    var isLoading: Boolean = false
        set(value) {
            field = value
            if (value) showLoadingProgressBar() else dismissLoadingProgressBar()
        }

    /** The fragment loaded into R.id.container, if any. */
    val childFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.container)

    fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

    private var blockingDialog: Dialog? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding?.root ?: SimpleActivityBinding.inflate(layoutInflater).root)
        initActionBar()
        if (autoLoadChildFragment && savedInstanceState == null) {
            loadChildFragment(null)
        }
        loadingProvider?.let { provider ->
            lifecycleScope.launch {
                provider.isLoadingState.collect { isLoading ->
                    if (isLoading) showLoadingProgressBar() else dismissLoadingProgressBar()
                }
            }
        }
    }

    protected open fun initActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (titleResId != 0) setTitle(titleResId)
    }

    /** Puts a new [childFragmentClass] into R.id.container, with the intent extras and [bundle] as arguments. */
    fun loadChildFragment(bundle: Bundle?) {
        val fragmentClass = childFragmentClass ?: return
        val arguments = Bundle(intent.extras ?: Bundle()).apply { bundle?.let { putAll(it) } }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentClass.name)
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    private fun showLoadingProgressBar() {
        if (isLoadingBlocking) showBlockingLoadingProgressBar() else showNonBlockingLoadingProgressBar()
    }

    protected open fun showBlockingLoadingProgressBar() {
        if (blockingDialog?.isShowing == true) return
        val content = loadingBinding?.root?.also { (it.parent as? android.view.ViewGroup)?.removeView(it) }
            ?: LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                val padding = resources.getDimensionPixelSize(R.dimen.svs_toast_padding_horizontal)
                setPadding(padding, padding, padding, padding)
                addView(ProgressBar(context))
                if (blockingLoadingMessageResId != 0) {
                    addView(TextView(context).apply { setText(blockingLoadingMessageResId) })
                }
            }
        blockingDialog = AlertDialog.Builder(this).setView(content).setCancelable(false).show()
    }

    protected open fun showNonBlockingLoadingProgressBar() {
        val bar = progressBar ?: ProgressBar(this).also {
            progressBar = it
            addContentView(it, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        bar.isVisible = true
    }

    protected open fun dismissLoadingProgressBar() {
        blockingDialog?.dismiss()
        blockingDialog = null
        progressBar?.isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        blockingDialog?.dismiss()
        super.onDestroy()
    }
}
