/*
 * Glide image-view target that tints each loaded drawable with a ColorMatrixColorFilter, remembers
 * the last one so the matrix can be swapped later, and starts or stops its animation with the
 * target's lifecycle. Glide hands results to onResourceReady, which may wrap near-square images in
 * a SquaringDrawable, applies the filter, lets the superclass display it and then stores it in
 * drawable.
 */
package com.mivorio.dev518376.app501477;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

// Custom target that accepts a color matrix for applying a particular color filter on the image data
public class ColorMatrixTarget extends ImageViewTarget {
    private ColorMatrix colorMatrix;
    /**
     * Last drawable shown by onResourceReady, possibly wrapped; null until then, so
     * setColorMatrix, onStart and onStop do nothing before a load.
     */
    private GlideDrawable drawable;
    private int loopCount = GlideDrawable.LOOP_FOREVER;

    public ColorMatrixTarget( ImageView view, ColorMatrix colorMatrix ) {
        super( view );
        this.colorMatrix = colorMatrix;
    }

    private void setDrawable( GlideDrawable resource ) {
        ImageView view = ( ImageView ) this.view;
        view.setImageDrawable( resource );
    }

    /**
     * Refilters and redisplays the remembered drawable; a null matrix is stored but leaves the
     * current filter in place.
     */
    public final void setColorMatrix( ColorMatrix colorMatrix ) {
        this.colorMatrix = colorMatrix;

        if( ( drawable != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            drawable.mutate();
            drawable.setColorFilter( filter );
            drawable.setLoopCount( loopCount );
            setDrawable( drawable );
        }
    }

    @Override
    public void onLoadStarted( Drawable placeholder ) {
        super.onLoadStarted( placeholder );
    }

    public void onResourceReady( GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation ) {
        if( !resource.isAnimated() ) {
            float viewRatio = (float) view.getWidth() / (float) view.getHeight();
            float drawableRatio = (float)resource.getIntrinsicWidth() / (float)resource.getIntrinsicHeight();
            // Both ratios must be within 0.05 of 1: a 300x310 view (0.968) and a 200x205 image
            // (0.976) qualify. A zero view height gives an infinite or NaN ratio, so no wrap
            // happens.
            if( ( Math.abs( viewRatio - 1.0f ) <= 0.05f ) && ( Math.abs( drawableRatio - 1.0f ) <= 0.05f ) ) {
                resource = new SquaringDrawable( resource, view.getWidth() );
            }
        }

        // The filter goes on after wrapping so it lands on the drawable actually displayed.
        if( ( resource != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            resource.mutate();
            resource.setColorFilter( filter );
        }

        // The superclass calls setResource, which reaches the private setDrawable overload, unless
        // the animation displays the resource itself.
        super.onResourceReady( resource, animation );
        this.drawable = resource;
        resource.setLoopCount( loopCount );
        resource.start();
    }

    @Override
    public void onLoadFailed( Exception e, Drawable errorDrawable ) {
        super.onLoadFailed( e, errorDrawable );
    }

    @Override
    public final void setResource( Object resource ) {
        setDrawable( ( GlideDrawable ) resource );
    }

    @Override
    public void onResourceReady( Object resource, GlideAnimation animation ) {
        onResourceReady( ( GlideDrawable ) resource, animation );
    }

    /**
     * Resumes or pauses the remembered drawable's animation along with the host lifecycle.
     */
    @Override
    public final void onStart() {
        if( drawable != null ) {
            drawable.start();
        }
    }

    @Override
    public final void onLoadCleared( Drawable placeholder ) {
        super.onLoadCleared( placeholder );
    }

    @Override
    public final void onStop() {
        if( drawable != null ) {
            drawable.stop();
        }
    }

    /**
     * Used for drawables other than loaded resources; filters them when a matrix is set, and a
     * null drawable clears the view.
     */
    @Override
    public final void setDrawable( Drawable placeholder ) {
        if( ( placeholder != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            placeholder.mutate();
            placeholder.setColorFilter( filter );
        }
        ( ( ImageView )view).setImageDrawable( placeholder );
    }
}
