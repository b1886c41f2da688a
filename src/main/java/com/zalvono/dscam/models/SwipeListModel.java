package com.zalvono.dscam.models;

import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;

/**
 * Tool set for generalize swipe-able data with header
 * DataModel is the source data
 * DataType is the input type of constructing to DataModel
 */
public abstract class SwipeListModel<DataModel extends Swipeable, DataType>
        extends ArrayList<DataModel> {

    public SwipeListModel() {
        // no-op
    }
    
    /**
     * Builds one model per input element, in array order, through the factory. A null array throws
     * NullPointerException.
     */
    public SwipeListModel(DataType[] data, SwipeListFactory<DataModel, DataType> factory) {
        for (DataType d : data) {
            this.add(factory.construct(d));
        }
    }
    
    public interface SwipeListFactory<DataModel, DataType> {
        DataModel construct(DataType data);
    }
}
