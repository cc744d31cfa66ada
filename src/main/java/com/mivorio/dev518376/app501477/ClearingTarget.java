package com.mivorio.dev518376.app501477;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.f.b_2;

// Target that only keeps its request in a RequestHolder and ignores all other callbacks
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {
    private RequestHolder requestHolder;

    /**
     * The request is read from and written to the holder on every call, with no copy kept here.
     */
    public ClearingTarget(RequestHolder requestHolder)
    {
        this.requestHolder = requestHolder;
    }

    @Override
    public final b_2 a() {
        return requestHolder.getRequest();
    }

    @Override
    public final void a( Drawable placeholder )
    {
    }

    @Override
    public final void a( com.bumptech.glide.f.b.g cb )
    {
        // Passes Integer.MIN_VALUE for both values to the callback before throwing.
        cb.a( Integer.MIN_VALUE, Integer.MIN_VALUE );
        throw new IllegalArgumentException( "May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)" );
    }

    @Override
    public final void a( b_2 request )
    {
        requestHolder.setRequest ( request );
    }

    @Override
    public final void a( Exception e, Drawable errorDrawable )
    {
    }

    @Override
    public final void a( Z resource, com.bumptech.glide.f.a.c<? super Z> transition )
    {
    }

    @Override
    public final void b()
    {
    }

    @Override
    public final void b( Drawable placeholder )
    {
    }

    @Override
    public final void c()
    {
    }

    @Override
    public final void e_()
    {
    }
}
