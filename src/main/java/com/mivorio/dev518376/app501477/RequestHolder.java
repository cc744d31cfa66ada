/*
 * A mutable slot for one Glide Request. getRequest returns null until setRequest is called, and
 * setting one replaces the old reference without clearing the old request.
 */
package com.mivorio.dev518376.app501477;

import com.bumptech.glide.request.Request;

/**
 * Keeps one Glide request for a target that has no view to keep it on.
 */
public class RequestHolder {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
