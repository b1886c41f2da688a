/*
 * Binds the header row of the activation list, which holds a setup-rules link, the number of
 * unactivated cameras, and account, password and confirm-password fields. Each field writes every
 * edit into a CameraAddActivateViewModel. The account and password fields then read back the view
 * model's rule error, and the password field also reads the strength score, to set their error
 * hints and the strength label. In the other direction, the view model's account and password
 * observers push values into the fields. They are registered once per view model instance, so
 * rebinding the same holder does not add them again.
 */
package com.zalvono.dscam.cameraadd

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.cameraadd.CamAddDefine.AccountRulesError
import com.zalvono.dscam.cameraadd.CamAddDefine.PasswordRulesError
import com.zalvono.dscam.cameraadd.CamAddDefine.PasswordStrength
import com.zalvono.dscam.databinding.ItemCamAddInputHeaderBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.core.util.toBulletedList
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.context
import com.zalvono.svslib.ui.utils.setContentClickable

class CameraAddActivateInputViewHolder(
        adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>,
        itemView: View
):
        CameraAddBaseViewHolder<ItemCamAddInputHeaderBinding>(adapter, itemView) {

    /**
     * Holds the view model whose observers this holder has already registered; the identity check
     * in onBind compares against it.
     */
    private var observedViewModel: CameraAddActivateViewModel? = null

    override fun inflateContent(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): ItemCamAddInputHeaderBinding {
        return ItemCamAddInputHeaderBinding.inflate(inflater, root, attachToRoot)
    }

    fun onBind(viewModel: CameraAddActivateViewModel) {
        with(binding.cameraSetupRules) {
            setContentClickable()
            text = TextUtils.concat(
                R.string.hint_enter_account_password.str(this@CameraAddActivateInputViewHolder.context),
                " ",
                SVSUiUtils.createClickableLink(
                    R.string.setup_rules.str(this@CameraAddActivateInputViewHolder.context),
                    clickListener = { showSetupRules() }
                )
            )
        }
        // Picks the singular string only when the adapter has exactly one item: 1 gives the
        // singular text with "1", and 4 gives the plural text with "4".
        binding.cameraCount.text = (if (adapter.listItemCount == 1)
                    R.string.str_unactivated_camera_setting_singular
                else
                    R.string.str_unactivated_camera_setting)
                .synoStr(context, adapter.listItemCount.toString())

        binding.setupTitle.text = R.string.setup_account_password.str(context)


        with(binding.cameraAccount) {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            text = viewModel.account
            // The input is stored first and the error read afterwards, so the error always
            // reflects the new text; NONE clears both the error state and its hint.
            addTextChangedListener { input ->
                viewModel.account = input
                (viewModel.accountError).let { error ->
                    isError = error != AccountRulesError.NONE
                    errorHint = if (error == AccountRulesError.NONE) null else error.errorHintRes.str(this@CameraAddActivateInputViewHolder.context)
                }
            }
        }
        with(binding.passwordStrength) {
            visibility = View.VISIBLE
        }
        with(binding.cameraPassword) {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            text = viewModel.password
            addTextChangedListener { input ->
                viewModel.password = input
                // PasswordStrength.get maps a score of 0 or an unmatched low score to NONE, shown
                // as "-"; 3 shows MEDIUM's text, and any score above 4, such as 7, shows STRONG.
                binding.passwordStrength.text = R.string.passwd_strength.str(this@CameraAddActivateInputViewHolder.context) + " : " +
                        if (PasswordStrength.get(viewModel.passwordStrength) == PasswordStrength.NONE) "-" else PasswordStrength.get(viewModel.passwordStrength).stringRes.str(this@CameraAddActivateInputViewHolder.context)
                (viewModel.passwordError).let { error ->
                    isError = error != PasswordRulesError.NONE
                    errorHint = if (error == PasswordRulesError.NONE) null else error.errorHintRes.str(this@CameraAddActivateInputViewHolder.context)
                }
            }
        }
        // The confirmation is only stored here with no live check; the activate fragment compares
        // it when the user tries to go on.
        with(binding.confirmCameraPassword) {
            visibility = View.VISIBLE
            text = viewModel.confirmPassword
            addTextChangedListener { input ->
                viewModel.confirmPassword = input
            }
        }
        if (observedViewModel !== viewModel) {
            observedViewModel = viewModel
            // Both registrations cast the view's context to LifecycleOwner, so the holder must sit
            // in a context that is one, or the cast throws.
            viewModel.observeAccount.invoke(context as LifecycleOwner, Observer<String> { input -> binding.cameraAccount.text = input })
            viewModel.observePassword.invoke(context as LifecycleOwner, Observer<String> { input -> binding.cameraPassword.text = input })
        }
    }

    /**
     * Lists three account rules (length, characters, blacklist, leaving out the reserved-name
     * rule) and all five password rules, reusing the same hint strings the fields show as errors.
     */
    private fun showSetupRules(): AlertDialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.setup_rules)
            .setMessage(
                TextUtils.concat(
                    com.zalvono.string.R.string.account.str(context) + "：" + "\n",
                    listOf(
                        AccountRulesError.INVALID_LENGTH.errorHintRes,
                        AccountRulesError.INVALID_CHAR.errorHintRes,
                        AccountRulesError.BLACKLISTED.errorHintRes
                    ).toBulletedList(context),
                    "\n" + R.string.login_password.str(context) + "：" + "\n",
                    listOf(
                        PasswordRulesError.INVALID_CHAR.errorHintRes,
                        PasswordRulesError.SIMILAR_TO_ACCOUNT.errorHintRes,
                        PasswordRulesError.INVALID_LENGTH.errorHintRes,
                        PasswordRulesError.NON_ASCII.errorHintRes,
                        PasswordRulesError.TOO_WEAK.errorHintRes
                    ).toBulletedList(context)
                )
            )
            .setPositiveButton(R.string.str_ok, null)
            .show()
}
