/*
 * Callback that IAppbuilderClient request methods hand their results to through receiveResponse.
 */
package com.daltelin.pdt.text.editor;

public interface IAppbuilderClientRequest {
    public void receiveResponse(Object value);
}
