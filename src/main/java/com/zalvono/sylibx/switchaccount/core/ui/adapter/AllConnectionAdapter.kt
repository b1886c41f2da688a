/*
 * Shows one section of connections from a list of HistoryRecordWrapper held by the adapter. addAll
 * replaces the whole list and redraws it, while remove takes out a single row with an item
 * animation. contain and remove both find rows by HistoryRecord equality. Each bound row sends its
 * taps to Callbacks, and the wrapper's mIsCurrentUsed flag picks which remove callback is used.
 */
package com.zalvono.sylibx.switchaccount.core.ui.adapter

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.sylibx.switchaccount.R
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecordWrapper

/**
 * Other hides the remove button; Current and History show it.
 */
enum class Category { Current, History, Other }

/**
 * The connections of one section: avatar, address and account, badge, and a remove button.
 * Tapping a row logs in to it; removing the connection in use goes to onClickCurrentRemove.
 */
class AllConnectionAdapter(
    private val callbacks: Callbacks,
    private val category: Category
) : RecyclerView.Adapter<AllConnectionAdapter.ViewHolder>() {

    interface Callbacks {
        fun onClickHistoryLogin(historyRecord: HistoryRecord)
        fun onClickCurrentRemove(historyRecord: HistoryRecord)
        fun onClickHistoryRemove(historyRecord: HistoryRecord)
        fun onClickHistoryMenuItem(menuItem: MenuItem, recordWrapper: HistoryRecordWrapper)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each !! throws while the holder is built if the layout lacks that id.
         */
        val avatar: TextView = view.findViewById(R.id.connection_avatar)!!
        val address: TextView = view.findViewById(R.id.connection_address)!!
        val account: TextView = view.findViewById(R.id.connection_account)!!
        val badge: TextView = view.findViewById(R.id.connection_badge)!!
        val remove: View = view.findViewById(R.id.connection_remove)!!
    }

    private val items = ArrayList<HistoryRecordWrapper>()

    fun addAll(wrappers: List<HistoryRecordWrapper>) {
        // Replaces the list rather than appending to it: the old rows are cleared first.
        items.clear()
        items.addAll(wrappers)
        notifyDataSetChanged()
    }

    fun contain(record: HistoryRecord) = items.any { it.mHistoryRecord == record }

    fun remove(record: HistoryRecord) {
        // Only the first matching row is removed, and a record that is not in the list is ignored.
        val index = items.indexOfFirst { it.mHistoryRecord == record }
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_connection_sa, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wrapper = items[position]
        val record = wrapper.mHistoryRecord
        holder.avatar.setBackgroundColor(wrapper.mAvatarColor)
        // The avatar shows the account's first letter in upper case, so "alice" gives "A"; an
        // empty account leaves the avatar blank.
        holder.avatar.text = record.account.take(1).uppercase()
        holder.address.text = record.userInputAddress
        holder.account.text = record.account
        // A count of zero or less shows no badge.
        holder.badge.text = if (wrapper.mBadgeNumber > 0) wrapper.mBadgeNumber.toString() else ""
        holder.itemView.setOnClickListener { callbacks.onClickHistoryLogin(record) }
        holder.remove.visibility = if (category == Category.Other) View.GONE else View.VISIBLE
        holder.remove.setOnClickListener {
            // The wrapper is captured at bind time, so the choice follows the flag as it was when
            // the row was bound.
            if (wrapper.mIsCurrentUsed) callbacks.onClickCurrentRemove(record) else callbacks.onClickHistoryRemove(record)
        }
    }
}
