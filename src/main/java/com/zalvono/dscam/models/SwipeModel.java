/*
 * Generic base for swipeable list items holding a payload, a fixed id, a header-or-normal view
 * type, left and right pin flags and a selection flag; the constructor picks HEADER or NORMAL from
 * its flag, and later setViewType calls can change it.
 */
package com.zalvono.dscam.models;

import com.zalvono.svslib.core.model.Swipeable;

public abstract class SwipeModel<DataType> implements Swipeable {

    /**
     * Fixed at construction; getItemId reports it through the Swipeable contract.
     */
    private final int mId;
    private boolean leftPinned;
    private boolean rightPinned;
    /**
     * Starts unselected; getSelected, isSelected and toggleSelected all share this one field.
     */
    private boolean mblSelected = false;
    private DataType mData;
    private String mHeaderName;
    private ViewType mType;

    public SwipeModel(DataType data, int id, boolean blHeader) {
        mData = data;
        mId = id;
        
        if (blHeader) {
            setViewType(ViewType.HEADER);
        } else {
            setViewType(ViewType.NORMAL);
        }
    }
    
    public boolean getSelected() {
        return isSelected();
    }
    
    @Override
    public int getItemId() {
        return getId();
    }

    @Override
    public void setHeaderName(String headerName) {
        mHeaderName = headerName;
    }
    
    @Override
    public String getHeaderName() {
        return mHeaderName;
    }

    @Override
    public ViewType getViewType() {
        return mType;
    }

    @Override
    public void setViewType(ViewType type) {
        mType = type;
    }

    public DataType getData() {
        return mData;
    }

    public void setData(DataType data) {
        mData = data;
    }

    public int getId() {
        return mId;
    }
    
    @Override
    public boolean isHeader() {
        // Reads the current type, not the constructor flag, so an item built as a header and later
        // set to NORMAL stops being a header.
        return mType == ViewType.HEADER;
    }

    public boolean isLeftPinned() {
        return leftPinned;
    }
    
    public boolean isRightPinned() {
        return rightPinned;
    }
    
    public void setLeftPinned(boolean leftPinned) {
        this.leftPinned = leftPinned;
    }
    
    public void setRightPinned(boolean rightPinned) {
        this.rightPinned = rightPinned;
    }

    @Override
    public boolean isSelected() {
        return mblSelected;
    }
    
    @Override
    public void setSelected(boolean blSelected) {
        mblSelected = blSelected;
    }
    
    @Override
    public boolean toggleSelected() {
        // Flips and returns the new state: false becomes true and true is returned.
        mblSelected = !mblSelected;
        return mblSelected;
    }
}
