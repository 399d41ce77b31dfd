/*
 * Callback types for environment service results. Each pairs returnError with a returnSuccess for
 * one result: text, DeviceInfo, a PostalCodeRangeResponse or a ReturnMessage.
 */
package br.com.mibevel.environmentpresenter

import br.com.mibevel.provider.model.DeviceInfo
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.PostalCodeRangeResponse
import br.com.mibevel.provider.model.ReturnMessage

/**
 * Groups the callback contracts of the EnvironmentService calls; every call ends in either
 * returnError or returnSuccess.
 */
class EnvironmentCallback {

    /**
     * This has the same shape as ClientCallback.StringReturn, yet the two cannot stand in for each
     * other.
     */
    interface StringReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: String)
    }

    interface DeviceInfoReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: DeviceInfo)
    }

    interface PostalCodeRangeReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: PostalCodeRangeResponse)
    }

    interface MessageReturn {
        fun returnError(error: MibevelError)
        fun returnSuccess(result: ReturnMessage)
    }

}
