package com.zalvono.svslib.core.model

/** A list model identified by its id (an event id, a profile id, or a negative id for a header). */
open class BaseModel(val id: Int)
