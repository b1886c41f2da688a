/*
 * Names the three CMS requests that CmsApiManager turns into tasks.
 */
package com.zalvono.dscam.webapi

enum class SVSCmsApiBehavior {
    GET_INFO,
    SLAVE_DS_LIST_LOAD,
    LIST
}
