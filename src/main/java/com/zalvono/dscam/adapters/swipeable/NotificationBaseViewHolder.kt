/*
 * Binds one notification row. It inflates the notification layout into the swipe container, fills
 * in the message and time text, loads a thumbnail and styles the text by read state. Swiping left
 * offers a read toggle and swiping right a delete option, and the holder maps each option to its
 * click handler and its button label. Assigning isRead is the only path that restyles the text, so
 * both bind and the read toggle go through it. The toggle also writes the new state to the shared
 * notification data manager.
 */
package com.zalvono.dscam.adapters.swipeable

import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ItemNotificationListBinding
import com.zalvono.dscam.models.NotificationDataManager
import com.zalvono.dscam.models.NotificationModel
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot
import com.zalvono.dscam.utils.NetworkUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.ui.utils.context
import com.zalvono.svslib.ui.utils.setImageBitmapWithErrorCheck

abstract class NotificationBaseViewHolder(
    adapter: SwipeListAdapter<NotificationModel, out NotificationBaseViewHolder>,
    itemView: View
) :
    SwipeListAdapter.SwipeViewHolder<NotificationModel>(adapter, itemView) {

    /**
     * The layout is inflated and attached to the container on first access, so it is added once
     * per holder rather than on every bind.
     */
    protected val contentBinding: ItemNotificationListBinding by lazy {
        ItemNotificationListBinding.inflate(layoutInflater, container, true)
    }
    protected val thumbnail: ImageView get() = contentBinding.notiThumbnail
    protected val eventTime get() = contentBinding.eventTime
    val message get() = contentBinding.message
    /**
     * The setter restyles on each assignment, even to the same value, so onBind can assign it to
     * reset the styling of a recycled row.
     */
    var isRead = false
        set(value) {
            field = value
            updateNotificationInfo()
        }

    override fun prepareLeftOptionList() {
        super.prepareLeftOptionList()
        leftOptionList.add(NotificationOption.READ)
    }

    override fun prepareRightOptionList() {
        super.prepareRightOptionList()
        rightOptionList.add(NotificationOption.DELETE)
    }

    override fun onBind(position: Int) {
        super.onBind(position)
        updateSnapshot()
        message.text = model.messageText
        eventTime.text = model.eventTimeText
        isRead = model.isRead
    }

    override fun onBindOptionButtonText(option: SwipeListAdapter.SwipeOption, optionView: SwipeListAdapter.SwipeOptionView, text: String) {
        // The read button ignores the passed text and takes its label from the current isRead
        // value, then uses a smaller text size with a marquee ellipsis.
        if (option === NotificationOption.READ) {
            super.onBindOptionButtonText(option, optionView, NotificationOption.READ.getText(isRead))
            optionView.setTextSize(10f)
            optionView.setTextEllipsisStyle(TextUtils.TruncateAt.MARQUEE, 5)
        } else {
            super.onBindOptionButtonText(option, optionView, text)
        }
    }

    override fun getOptionOnClickListener(option: SwipeListAdapter.SwipeOption): View.OnClickListener {
        return if (option === NotificationOption.DELETE) {
            deleteOnClickListener()
        } else if (option === NotificationOption.READ) {
            readOnClickListener()
        } else {
            super.getOptionOnClickListener(option)
        }
    }

    private fun deleteOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The row is removed from the adapter first; the model is then deleted from the data
            // manager as a one-item list.
            adapter.removeSwipeItem(this@NotificationBaseViewHolder)
            NotificationDataManager.getInstance().delNotificationItemList(arrayListOf(model))
        }
    }

    private fun readOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            // The local state is flipped first so the row restyles at once, then the new state is
            // stored and the swipe is closed.
            isRead = !isRead
            NotificationDataManager.getInstance().setNotificationItemRead(model, isRead)
            closeSwipe()
        }
    }

    // Uses the cached bitmap if present, otherwise loads it from the server
    private fun updateSnapshot() {
        // Clears any pending Glide load on this reused view, so a request started for an earlier
        // row cannot later set its bitmap here.
        Glide.with(context).clear(thumbnail)
        model.snapshot?.let {
            thumbnail.setImageBitmapWithErrorCheck(it)
            return
        }

        // Only positive ids are fetched from the server; zero or a negative id clears the
        // thumbnail to transparent instead.
        if (model.snapshotId > 0) {
            val url = ApiSrvSnapshot.makePushServShotUrl(model.snapshotId)
            val target = object : BitmapImageViewTarget(thumbnail) {
                override fun setResource(resource: Bitmap?) {
                    // Null results are skipped, so the view keeps whatever it already shows, such
                    // as the transparent placeholder.
                    resource?.let { view.setImageBitmapWithErrorCheck(it) }
                }
            }
            Glide.with(context)
                .asBitmap()
                .apply(RequestOptions().centerCrop().placeholder(android.R.color.transparent))
                .load(NetworkUtils.getGlideUrlWithHeader(url))
                .into(target)
        } else {
            thumbnail.setImageResource(android.R.color.transparent)
        }
    }

    private fun updateNotificationInfo() {
        // Read rows use the disabled color and normal weight, while unread rows use the unread
        // color and bold for both texts.
        if (isRead) {
            eventTime.setTextColor(SynoUtils.getColor(R.color.notification_disable))
            SynoUtils.setTextViewStyle(message, Typeface.NORMAL)
            SynoUtils.setTextViewStyle(eventTime, Typeface.NORMAL)
        } else {
            eventTime.setTextColor(SynoUtils.getColor(R.color.notification_unread))
            SynoUtils.setTextViewStyle(message, Typeface.BOLD)
            SynoUtils.setTextViewStyle(eventTime, Typeface.BOLD)
        }
    }
}
