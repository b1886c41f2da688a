/*
 * A preference whose row holds image-and-checkbox choices built from `choices`, which the caller
 * must assign before the row is first bound. Two app-namespace XML attributes set single-choice
 * mode (default false) and whether at least one choice must stay checked (default true). A click
 * goes through setCheck, which applies those rules. updateViewChecked then redraws every bound
 * choice from the bundles, and a bundle's listener fires only when its state actually changed.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ViewImageChoiceBinding
import com.zalvono.svslib.ui.utils.inflater

class ImageChoicePreference(context: Context, attrs: AttributeSet) :
  Preference(context, attrs) {
  /**
   * isChecked is mutable and is the single source of truth; setCheck rewrites it in place and the
   * views are redrawn from it.
   */
  data class ChoiceBundle(
    val iconCheckedImageId: Int,
    val iconUnCheckedImageId: Int,
    val text: String,
    val onCheckedChangeListener: ((isChecked: Boolean) -> Unit)? = null,
    var isChecked: Boolean = false
  )

  lateinit var choices: List<ChoiceBundle>

  private val isSingleChoice: Boolean
  private val atLeastOneChecked: Boolean
  private val choiceBindings: MutableList<ViewImageChoiceBinding> = mutableListOf()
  /**
   * Recounted on every read, and 0 before choices is assigned.
   */
  private val checkedCount: Int
    get() {
      if (!::choices.isInitialized) return 0
      return choices.filter { it.isChecked }.size
    }

  init {
    setLayoutResource(R.layout.preference_image_choice_layout)

    isSingleChoice = attrs.getAttributeBooleanValue(
      "http://schemas.android.com/apk/res-auto",
      "isSingleChoice",
      false
    )

    atLeastOneChecked = attrs.getAttributeBooleanValue(
      "http://schemas.android.com/apk/res-auto",
      "atLeastOneChecked",
      true
    )
  }

  override fun onBindViewHolder(holder: PreferenceViewHolder) {
    super.onBindViewHolder(holder)
    // Choice views are inflated only once, into the first bound item view, and only if it is a
    // LinearLayoutCompat. Later binds just refresh the checked state.
    if (choiceBindings.isEmpty() && ::choices.isInitialized) {
      initChoiceViews(holder.itemView as? LinearLayoutCompat)
    }

    updateViewChecked()
  }

  /**
   * In single-choice mode, checking one index clears all the others. For example, with A checked,
   * setCheck(1, true) leaves A unchecked and B checked. isForce skips the at-least-one rule for
   * the target index.
   */
  fun setCheck(choiceIndex: Int, isChecked: Boolean, isForce: Boolean = false) {
    if (!::choices.isInitialized) return
    choices.forEachIndexed { i, choice ->
      choice.isChecked =
        if (choiceIndex == i) {
          if (isSettingValid(isChecked) || isForce) isChecked else choice.isChecked
        } else if (isSingleChoice && isChecked) {
          false
        } else {
          choice.isChecked
        }
    }

    updateViewChecked()
  }

  /**
   * Only an uncheck can be refused. With atLeastOneChecked set and exactly one choice checked,
   * setCheck(i, false) keeps the old value.
   */
  private fun isSettingValid(isChecked: Boolean) =
    isChecked || !atLeastOneChecked || checkedCount != 1

  private fun initChoiceViews(rootLayout: ViewGroup?) {
    if (context == null || rootLayout == null) return

    choices.forEachIndexed { i, choice ->
      val choiceBinding = inflateChoice(rootLayout, i, choice)
      choiceBindings.add(choiceBinding)
    }
  }

  private fun inflateChoice(rootLayout: ViewGroup, index: Int, choiceBundle: ChoiceBundle): ViewImageChoiceBinding {

    // Passing true attaches each choice to rootLayout directly, in the order of choices.
    val choiceBinding = ViewImageChoiceBinding.inflate(rootLayout.inflater, rootLayout, true).apply {
      imageChoice.setImageResource(if (choiceBundle.isChecked) choiceBundle.iconCheckedImageId else choiceBundle.iconUnCheckedImageId)
      textChoice.text = choiceBundle.text
      checkbox.isChecked = choiceBundle.isChecked
      (root.layoutParams as? LinearLayoutCompat.LayoutParams)?.apply {
        gravity = Gravity.CENTER
      }
      root.setOnClickListener { onChoiceCheckedListener(index, choiceBundle) }
    }

    return choiceBinding
  }

  /**
   * Reads the state before and after because setCheck may refuse the change, and then no listener
   * fires.
   */
  private fun onChoiceCheckedListener(index: Int, choiceBundle: ChoiceBundle) {
    val prev = choices[index].isChecked
    setCheck(index,!prev)
    val curr = choices[index].isChecked
    if (prev != curr) {
      choiceBundle.onCheckedChangeListener?.invoke(curr)
    }
  }

  private fun updateViewChecked() {
    // Relies on choiceBindings sharing indices with choices, since both come from the same
    // forEachIndexed order.
    choiceBindings.forEachIndexed { i, binding ->
      binding.imageChoice.setImageResource(
        if (choices[i].isChecked) choices[i].iconCheckedImageId else choices[i].iconUnCheckedImageId
      )
      binding.checkbox.isChecked = choices[i].isChecked
    }
  }
}
