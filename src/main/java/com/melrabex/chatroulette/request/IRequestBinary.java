/*
 * Sends the shared parameters to the subclass URL and returns the reply as raw bytes.
 */
package com.melrabex.chatroulette.request;

public abstract class IRequestBinary extends IRequest {

    public IRequestBinary(final boolean addSessionId) {
        super(addSessionId);
    }

    public byte[] getBytesResult() {
        return request.getBytes(getRequestURL());
    }

}
