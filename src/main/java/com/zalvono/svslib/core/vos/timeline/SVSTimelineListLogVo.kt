package com.zalvono.svslib.core.vos.timeline

import com.zalvono.svslib.core.vos.BasicVo

/** The logged form of a timeline reply: the envelope only, without the per-camera runs. */
class SVSTimelineListLogVo : BasicVo()
