package com.zalvono.dscam.vos.svswebapi.iva

import com.zalvono.svslib.core.vos.BasicVo

/**
 * IVA SaveTask and EnableTask reply; only success and error are read.
 */
class SVSIVASaveVo : BasicVo()
