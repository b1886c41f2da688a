/*
 * Turns an array of recording value objects into a list model. The nested factory, passed to
 * SwipeListModel, builds one RecModel from each value object. The no-argument constructor calls
 * super() without data or a factory.
 */
package com.zalvono.dscam.recording;

import com.zalvono.dscam.models.SwipeListModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.vos.rec.SVSRecListVo;

public class RecPageListModel extends SwipeListModel<RecModel, SVSRecListVo.SVSRecsVo.SVSRecVo> {

    private static class EventListFactory implements SwipeListFactory<RecModel, SVSRecListVo.SVSRecsVo.SVSRecVo> {

        @Override
        public RecModel construct(SVSRecListVo.SVSRecsVo.SVSRecVo vo) {
            return new RecModel(vo);
        }
    }

    public RecPageListModel() {
        super();
    }

    public RecPageListModel(SVSRecListVo.SVSRecsVo.SVSRecVo[] recVos) {
        super(recVos, new EventListFactory());
    }
}
