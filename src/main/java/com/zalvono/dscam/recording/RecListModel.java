package com.zalvono.dscam.recording;

import com.zalvono.dscam.models.SwipeListModel;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;

/**
 * Display the recording model list in swipe list.
 */

public class RecListModel extends SwipeListModel<RecModel, SrvEventVo> {

    /**
     * Default constructor for {@link RecListModel}. An empty list will be generated.
     */
    public RecListModel() {
    }

    /**
     * Construct a list model from an array of events.
     *
     * @param array an array of events
     */
    public RecListModel(SrvEventVo[] array) {
        // Each event in the array becomes a RecModel through EventListFactory.
        super(array, new EventListFactory());
    }

    /**
     * Maps one server event to a RecModel for the array constructor.
     */
    private static class EventListFactory implements SwipeListModel.SwipeListFactory<RecModel, SrvEventVo> {
        @Override
        public RecModel construct(SrvEventVo srvModel) {
            return new RecModel(srvModel);
        }
    }
}
