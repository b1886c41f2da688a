package com.zalvono.dscam.exceptions;

import com.zalvono.dscam.misc.Common;

import java.io.IOException;

/**
 * @brief Exception contains @ErrInfo
 * @see com.zalvono.dscam.misc.Common.ErrInfo
 */
public class ErrorCodeException extends IOException {
    private static final long serialVersionUID = -8296131960299360034L;

    private Common.ErrInfo errInfo;

    /**
     * @brief Constructor
     * @param errInfo The error code.
     * @see com.zalvono.dscam.misc.Common.ErrInfo
     */
    public ErrorCodeException(final Common.ErrInfo errInfo) {
        // No message is passed to IOException, so getMessage() is null. A null errInfo is stored
        // as is.
        this.errInfo = errInfo;
    }


    /**
     * @return The ErrInfo in this exception.
     * @see com.zalvono.dscam.misc.Common.ErrInfo
     */
    public Common.ErrInfo getErrInfo() {
        return errInfo;
    }
}
