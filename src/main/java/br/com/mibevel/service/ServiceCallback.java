package br.com.mibevel.service;

import br.com.mibevel.provider.model.MibevelError;

/**
 * Answer of a Service request, always delivered on the main thread.
 */
public interface ServiceCallback {
    void returnSuccess(String result);

    void returnError(MibevelError error);
}
