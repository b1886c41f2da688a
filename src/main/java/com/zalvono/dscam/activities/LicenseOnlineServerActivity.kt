/*
 * Lists the servers from CmsListModel that can take an online license and passes the chosen one on
 * to LicenseKeyOnlineActivity. ServerFragment filters the cms map and shows the remaining names in
 * a list. A click stores the entry's key in selectedDsId, and goNext reads that id into the
 * "selectedDsId" extra. The entry with key 0 is shown with the localhost string instead of its
 * name.
 */
package com.zalvono.dscam.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentLicenseAddServerBinding
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.models.CmsModel
import com.zalvono.dscam.utils.SynoUtils

class LicenseOnlineServerActivity : LicenseActivationBaseActivity() {

    override fun createFragment() = serverFragment

    override fun goNext() {
        SynoUtils.startActivityWithFlag(tagName, this,
            Intent(this, LicenseKeyOnlineActivity::class.java)
                .putExtra("selectedDsId", serverFragment.selectedDsId))
    }

    private val serverFragment = ServerFragment()

    class ServerFragment : PageFragment() {
        override fun getLayoutId(): Int = R.layout.fragment_license_add_server

        override fun getTitleId(): Int = R.string.server_selection

        // Defaults to 0, the key shown as localhost, and changes only when a row is clicked.
        var selectedDsId = 0
            private set

        // Binding needs requireView, so it must not be touched before the fragment's view exists.
        private val binding by lazy {
            FragmentLicenseAddServerBinding.bind(requireView())
        }
        // Entries of CmsListModel's cmsMap that pass isCMSModelLegal, in list order.
        private var filteredMap = mapOf<Int, CmsModel>()
        // A server qualifies only when its status equals NORMAL's ordinal, it is not in failover
        // and its slaveMode is not 1.
        private fun isCMSModelLegal(cms: CmsModel): Boolean =
            cms.status == CmsModel.SlaveStatus.NORMAL.ordinal &&
                !cms.isRecDSInFailover &&
                cms.slaveMode != 1

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (activity as? LicenseOnlineServerActivity)?.setActionBtnVisibility(View.VISIBLE)
            initServerList()
        }

        private fun initServerList() {
            filteredMap = CmsListModel.getInstance().cmsMap.filterValues { isCMSModelLegal(it) }
            // filterValues keeps the source map's iteration order, so each list index lines up
            // with the same entry the click listener looks up.
            val itemList = filteredMap.map { if (it.key == 0) getString(R.string.localhost) else it.value.name }
            binding.serverList.apply {
                adapter = ArrayAdapter(
                    context,
                    R.layout.item_license_server_list,
                    R.id.item_text,
                    itemList
                )
                onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                    selectedDsId = filteredMap.entries.elementAt(position).key
                }
                // This only checks the first row visually and does not run the click listener.
                setItemChecked(0, true)
            }
        }
    }
}
