/*
 * Shows notifications in a swipeable list, grouped by date, with a header row before each date's
 * items; loadListModel builds the rows from NotificationDataManager and rebinds the whole list.
 * Item rows get a READ toggle on the left swipe and DELETE on the right, and both write through to
 * the data manager. Clearing a date takes two touches: touching a header's delete icon arms that
 * date in the static curHeaderClearDate, so the header shows its delete text in place of the icon,
 * and touching that text deletes the date's notifications. An item touch listener on the
 * RecyclerView disarms the header on a later gesture elsewhere, and refreshAllHeader redraws every
 * attached header from the shared state.
 */
package com.zalvono.dscam.adapters;

import static com.zalvono.svslib.core.util.SVSStringUtilsKt.str;
import static com.zalvono.svslib.ui.utils.SVSUiUtilsKt.setImageBitmapWithErrorCheck;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.AbsNotificationListModel;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.models.NotificationOnlineListModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends SwipeListAdapter {
    /**
     * Static, so these two flags are shared by every instance of this adapter; the header touch
     * listeners set them and the RecyclerView touch listener reads and resets them.
     */
    private static boolean headerClearClicked = false; // Btn "Clear" being clicked.
    private static Date curHeaderClearDate = null;      // The date of the header showing Btn "Clear".

    /**
     * Set in onAttachedToRecyclerView; stays null until then, and every use checks for null.
     */
    private RecyclerView mRecyclerView = null;
    /**
     * Holds only the header holders currently attached to the window, so refreshAllHeader can
     * update them; a detached header catches up through bindHeader when it is bound again.
     */
    private final List<NotificationHeaderViewHolder> headerHolderList = new ArrayList<>();

    public NotificationListAdapter(RecyclerViewSwipeManager swipeMgr, SwipeListView swipeListView, CallbackListener listener) {
        super(swipeMgr, swipeListView, listener);
    }

    public enum SwipeOptionButton {
        DELETE, READ;
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View itemView) {
        return new NotificationViewHolder(this, itemView);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_list_removable_header, parent, false);
        return new NotificationHeaderViewHolder(this, headerView);
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new NotificationHeaderViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull SwipeableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Every entry in mListModel is cast to NotificationModel, so loadListModel must put only
        // NotificationModel rows into it, headers included.
        NotificationModel model = (NotificationModel) mListModel.get(position);
        if (model.isHeader()) {
            bindHeader(holder, model);
        } else {
            bindNotificationItem((NotificationViewHolder)holder, model);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // ACTION_DOWN is never intercepted, so a down event always reaches the touched
                // child, and a header's delete icon or text can act on it first.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // When the UP belongs to the tap that just armed a header, only the flag is
                    // reset and the header stays armed. On any other UP while a date is armed, the
                    // date is disarmed and the event is intercepted, so the row under the finger
                    // gets no click.
                    case MotionEvent.ACTION_UP: {
                        if (headerClearClicked) {
                            headerClearClicked = false;
                        } else if (!headerClearClicked && curHeaderClearDate != null) {
                            curHeaderClearDate = null;
                            refreshAllHeader();
                            return true;
                        }
                        break;
                    }
                    // Covers MOVE, CANCEL and other actions: a scroll or drag that starts away
                    // from the arming icon also disarms the header. During the arming tap itself
                    // headerClearClicked is true, so a move before its UP keeps the header armed.
                    default: {
                        if (!headerClearClicked && curHeaderClearDate != null) {
                            curHeaderClearDate = null;
                            refreshAllHeader();
                            return true;
                        }
                        break;
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }
    @Override
    public void onViewAttachedToWindow(@NonNull SwipeableViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Headers are tracked while they are on screen and dropped when they leave, so
        // refreshAllHeader never touches a detached holder.
        if (holder.isHeader()) {
            headerHolderList.add((NotificationHeaderViewHolder)holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SwipeableViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.isHeader()) {
            headerHolderList.remove(holder);
        }
    }

    @Override
    public void initialListModel() {
        loadListModel();
    }

    @Override
    public void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView optionView, Enum key) {
        super.bindOptionButton(holder, optionView, key);
        // Keys are compared by identity with the enum constants that NotificationViewHolder
        // registers; any other key is left to the superclass only.
        if (key == SwipeOptionButton.DELETE) {
            bindRemoveSwipeableItem(optionView);
        } else if (key == SwipeOptionButton.READ) {
            bindReadSwipeableItem(optionView);
        }
    }

    @Override
    protected int getHeaderResId() {
        return R.layout.swipe_list_removable_header;
    }

    @Override
    protected void bindHeader(SwipeableViewHolder holder, Swipeable model) {
        super.bindHeader(holder, model);
        ((NotificationHeaderViewHolder)holder).updateClearBtn();
    }

    public AbsNotificationListModel getListModel() {
        return (AbsNotificationListModel) mListModel;
    }

    /**
     * Rebuilds the list from scratch rather than patching it. For each date it adds a header row
     * named from the date, then that date's notifications. For example, dates with 3 and 1
     * notifications give positions 0 header, 1 to 3 items, 4 header, 5 item.
     */
    public void loadListModel() {
        List<Date> notiGroups = NotificationDataManager.Companion.getInstance().getNotificationDateList();
        mListModel = new NotificationOnlineListModel();

        for (Date date : notiGroups) {
            AbsNotificationListModel notificationListModel;
            NotificationModel headerModel;
            headerModel = new NotificationModel(true);
            notificationListModel = NotificationDataManager.Companion.getInstance().getListOfDate(date);
            headerModel.setHeaderName(SynoUtils.getDateText(date));
            headerModel.setEventTime(date);
            mListModel.add(headerModel);
            mListModel.addAll(notificationListModel);
        }
        // The header count equals the number of dates, because exactly one header is added per
        // date.
        mHeaderCount = notiGroups.size();

        // mListModel has already been replaced at this point. When the list is laying out, the
        // refresh is posted to run right after the layout.
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            // Defer the refresh while the list is laying out.
            mRecyclerView.post(this::notifyDataSetChanged);
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan over all rows, headers included, and returns the first row whose id matches, or
     * null when none does.
     */
    public NotificationModel getNotiModelById(long notiId) {
        for (int i = 0; i < mListModel.size(); i++) {
            if (((NotificationModel) mListModel.get(i)).getId() == notiId)
                return (NotificationModel) mListModel.get(i);
        }
        return null;
    }


    protected void bindNotificationItem(NotificationViewHolder holder, NotificationModel notificationModel) {
        setNotificationInfo(holder, notificationModel);
    }

    private void setNotificationInfo(NotificationViewHolder viewHolder, NotificationModel notificationModel) {
        // mModel must be set before updateSnapshot, because the Glide callbacks write the loaded
        // bitmap into it.
        viewHolder.mModel = notificationModel;
        viewHolder.updateSnapshot(notificationModel.getSnapshotId());
        viewHolder.setMessage(notificationModel.getMessageText());
        viewHolder.setEventTime(notificationModel.getEventTimeText());
        viewHolder.setRead(notificationModel.isRead());
    }

    private void bindRemoveSwipeableItem(SwipeOptionView optionView) {
        if (optionView == null) {
            return;
        }

        optionView.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_red));
        optionView.setText(str(R.string.str_delete, optionView.getContext()));
        // The holder is read from the option view when the click happens, not when it is bound.
        // The row is removed from the adapter first, and then the notification is deleted from the
        // data manager as a one-element list.
        optionView.setOnClickListener(v -> {
            SwipeableViewHolder holder = optionView.getHolder();
            NotificationModel notificationModel = (NotificationModel) holder.getSwipeable();
            removeSwipeItem(holder);

            NotificationDataManager.Companion.getInstance().delNotificationItemList(Collections.singletonList(notificationModel));
        });
    }

    private void bindReadSwipeableItem(SwipeOptionView optionView) {
        if (optionView == null) {
            return;
        }

        // The option label is chosen once, at bind time, from the holder's read state: it offers
        // "unread" for a read row and "read" for an unread one.
        NotificationViewHolder holder = (NotificationViewHolder)optionView.getHolder();
        String str = holder.isRead() ? str(R.string.action_unread, optionView.getContext()) : str(R.string.action_read, optionView.getContext());

        optionView.setBackgroundColor(SynoUtils.getColor(R.color.notification_unread));
        optionView.setText(str);
        optionView.setTextSize(10);
        optionView.setTextEllipStyle(TextUtils.TruncateAt.MARQUEE, 5);
        optionView.setOnClickListener(v -> {
            // Toggles whatever state the holder shows at click time, stores it through the data
            // manager, restyles the row, and then closes the swipe.
            boolean isRead = !holder.isRead();
            NotificationModel notificationModel = (NotificationModel) holder.getSwipeable();
            NotificationDataManager.Companion.getInstance().setNotificationItemRead(notificationModel, isRead);
            holder.setRead(isRead);

            holder.closeSwipe();
        });
    }

    private void refreshAllHeader() {
        // Invalidation forces the RecyclerView to redraw, so content drawn with the list, such as
        // a sticky header, picks up the new armed date; headers bound as rows are updated directly
        // in the loop.
        refreshStickyHeader();

        for (NotificationHeaderViewHolder header: headerHolderList) {
            header.updateClearBtn();
        }
    }

    private void refreshStickyHeader() {
        if (mRecyclerView != null) {
            mRecyclerView.invalidate();
        }
    }

    public class NotificationHeaderViewHolder extends SwipeHeaderViewHolder {
        private final FrameLayout mLayout;
        private final ImageView mDelImage;
        private final TextView mDelText;

        public NotificationHeaderViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);

            mLayout = itemView.findViewById(R.id.swipeable_container);
            mDelImage = itemView.findViewById(R.id.delete_icon);
            mDelText = itemView.findViewById(R.id.delete_text);

            setElementTouchEvent();
        }

        @Override
        public View getSwipeableContainerView() {
            return mLayout;
        }

        private void setElementTouchEvent() {
            // The listener returns true for every event, so the icon consumes its whole gesture,
            // and performClick is called on each event. Arming happens on DOWN, which the
            // RecyclerView listener lets through, and it sets headerClearClicked so the matching
            // UP does not disarm the header again.
            mDelImage.setOnTouchListener((view, event) -> {
                view.performClick();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    headerClearClicked = true;
                    curHeaderClearDate = ((NotificationModel) this.getSwipeable()).getEventTime();
                    refreshAllHeader();
                }
                return true;
            });

            // Deletion happens on ACTION_DOWN of the text, which is visible only while this
            // header's date is armed. Resetting curHeaderClearDate means the following UP finds
            // nothing armed and passes through.
            mDelText.setOnTouchListener((view, event) -> {
                view.performClick();
                Date date = ((NotificationModel) this.getSwipeable()).getEventTime();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    NotificationDataManager.Companion.getInstance().deleteNotificationsByDate(date);
                    curHeaderClearDate = null;
                }
                return true;
            });
        }

        /**
         * Shows the delete text only when this header's date equals the armed date. For example,
         * if one date is armed, its header swaps the icon for the text, and every other header
         * keeps its icon.
         */
        public void updateClearBtn() {
            boolean show;
            if (curHeaderClearDate != null) {
                Date curDate = ((NotificationModel) this.getSwipeable()).getEventTime();
                show = curDate.equals(curHeaderClearDate);
            } else {
                show = false;
            }
            mDelImage.setVisibility(show ? View.GONE : View.VISIBLE);
            mDelText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public class NotificationViewHolder extends SwipeableViewHolder {
        private final ConstraintLayout mNotificationLayout;
        private final ImageView mThumbnail;
        private final TextView mMessage;
        private final TextView mEventTime;
        private boolean mIsRead = false;
        private NotificationModel mModel;

        private NotificationViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);

            // The row layout is inflated into the container supplied by the superclass, so the
            // swipe machinery moves it together with that container.
            mNotificationLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_notification_list, (ViewGroup) getSwipeableContainerView(), false);
            mThumbnail = mNotificationLayout.findViewById(R.id.noti_thumbnail);
            mMessage = mNotificationLayout.findViewById(R.id.message);
            mEventTime = mNotificationLayout.findViewById(R.id.event_time);
            ((ViewGroup)getSwipeableContainerView()).addView(mNotificationLayout);
        }

        @Override
        protected void prepareOptionLeftKeys() {
            super.prepareOptionLeftKeys();
            // Header rows get no swipe options; only notification rows get READ on the left and
            // DELETE on the right.
            if (isHeader()) return;
            addOptionLeftKey(SwipeOptionButton.READ);
        }

        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();
            if (isHeader()) return;
            addOptionRightKey(SwipeOptionButton.DELETE);
        }

        private void updateSnapshot(int snapshotId) {
            // Only a positive snapshot id is loaded; zero or a negative id clears the thumbnail
            // instead.
            if (snapshotId > 0) {
                String url = ApiSrvSnapshot.makePushServShotUrl(snapshotId);
                // The request goes through a URL wrapped by NetworkUtils.getGlideUrlWithHeader and
                // is center-cropped, with a transparent placeholder until the bitmap arrives.
                Glide.with(getContext()).asBitmap()
                        .load(NetworkUtils.getGlideUrlWithHeader(url))
                        .centerCrop()
                        .placeholder(android.R.color.transparent)
                        .into(new CustomViewTarget<ImageView, Bitmap>(mThumbnail) {
                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                mThumbnail.setImageDrawable(placeholder);
                                // When Glide clears or fails the request, the model's cached
                                // snapshot is also reset to null, so it never keeps a bitmap the
                                // row no longer shows.
                                mModel.setSnapshot(null);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                mThumbnail.setImageDrawable(errorDrawable);
                                mModel.setSnapshot(null);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                setImageBitmapWithErrorCheck(mThumbnail, resource);
                                mModel.setSnapshot(resource);
                            }
                        });
            } else {
                // Clearing cancels any pending Glide load on this view, so a recycled holder
                // cannot receive an earlier row's image late.
                Glide.with(getContext()).clear(mThumbnail);
                mThumbnail.setImageResource(android.R.color.transparent);
            }
        }

        private void setMessage(final String message) {
            mMessage.setText(message);
        }

        protected void setEventTime(final String eventTime) {
            mEventTime.setText(eventTime);
        }

        private boolean isRead() {
            return mIsRead;
        }

        /**
         * mIsRead drives both the READ option label and the toggle. Read rows use the disabled
         * color with normal weight; unread rows use the unread color in bold.
         */
        public void setRead(final boolean isRead) {
            mIsRead = isRead;

            if (isRead) {
                mEventTime.setTextColor(SynoUtils.getColor(R.color.notification_disable));
                SynoUtils.setTextViewStyle(mMessage, Typeface.NORMAL);
                SynoUtils.setTextViewStyle(mEventTime, Typeface.NORMAL);
            } else {
                mEventTime.setTextColor(SynoUtils.getColor(R.color.notification_unread));
                SynoUtils.setTextViewStyle(mMessage, Typeface.BOLD);
                SynoUtils.setTextViewStyle(mEventTime, Typeface.BOLD);
            }
        }
    }
}
