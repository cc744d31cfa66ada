/*
 * Glide Target that lets another object own its request: getRequest and setRequest go straight to
 * the RequestHolder given to the constructor, so code sharing that holder can read or replace the
 * request. No load or lifecycle event changes any state or the screen.
 */
package com.mivorio.dev518376.app501477;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

// Target that only keeps its request in a RequestHolder and ignores all other callbacks
public final class ClearingTarget<Z> implements Target<Z> {
    /**
     * Not null-checked; a null holder makes getRequest and setRequest throw NullPointerException.
     */
    private RequestHolder requestHolder;

    public ClearingTarget(RequestHolder requestHolder)
    {
        this.requestHolder = requestHolder;
    }

    @Override
    public final Request getRequest() {
        return requestHolder.getRequest();
    }

    @Override
    public final void onLoadStarted( Drawable placeholder )
    {
    }

    @Override
    public final void getSize( SizeReadyCallback cb )
    {
        // Reports Integer.MIN_VALUE for both sides and then always throws
        // IllegalArgumentException, so a caller still receives the callback before the exception.
        cb.onSizeReady( Integer.MIN_VALUE, Integer.MIN_VALUE );
        throw new IllegalArgumentException( "May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)" );
    }

    @Override
    public final void setRequest( Request request )
    {
        requestHolder.setRequest ( request );
    }

    @Override
    public final void onLoadFailed( Exception e, Drawable errorDrawable )
    {
    }

    @Override
    public final void onResourceReady( Z resource, GlideAnimation<? super Z> animation )
    {
    }

    @Override
    public final void onStart()
    {
    }

    @Override
    public final void onLoadCleared( Drawable placeholder )
    {
    }

    @Override
    public final void onStop()
    {
    }

    @Override
    public final void onDestroy()
    {
    }
}
