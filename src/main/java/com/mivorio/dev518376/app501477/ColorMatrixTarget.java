package com.mivorio.dev518376.app501477;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

// Custom target that accepts a color matrix for applying a particular color filter on the image data
public class ColorMatrixTarget extends com.bumptech.glide.f.b.c {
    /**
     * May be null, in which case no filter is applied.
     */
    private ColorMatrix colorMatrix;
    private com.bumptech.glide.load.resource.a.b drawable;
    private int alpha = -1;

    public ColorMatrixTarget( ImageView view, ColorMatrix colorMatrix ) {
        super( view );
        this.colorMatrix = colorMatrix;
    }

    private void setDrawable( com.bumptech.glide.load.resource.a.b resource ) {
        ImageView view = ( ImageView ) h;
        view.setImageDrawable( resource );
    }

    /**
     * Applies the new matrix to the current drawable. mutate() comes first so the filter does not
     * spread to other drawables that share its state. A null matrix is stored, but the filter
     * already on the drawable stays.
     */
    public final void setColorMatrix( ColorMatrix colorMatrix ) {
        this.colorMatrix = colorMatrix;

        if( ( drawable != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            drawable.mutate();
            drawable.setColorFilter( filter );
            drawable.a( alpha );
            setDrawable( drawable );
        }
    }

    @Override
    public void a( Drawable placeholder ) {
        super.a( placeholder );
    }

    public void a( com.bumptech.glide.load.resource.a.b resource, com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> transition ) {
        if( !resource.a() ) {
            // Both ratios must be within 0.05 of 1, e.g. a 100x104 view (0.96) passes and 100x110
            // (0.91) does not. A zero height gives Infinity or NaN, which fails the check.
            float viewRatio = (float) ( ( ImageView ) h).getWidth() / (float) ( ( ImageView ) h).getHeight();
            float drawableRatio = (float)resource.getIntrinsicWidth() / (float)resource.getIntrinsicHeight();
            if( ( Math.abs( viewRatio - 1.0f ) <= 0.05f ) && ( Math.abs( drawableRatio - 1.0f ) <= 0.05f ) ) {
                resource = new com.bumptech.glide.f.b.h( resource, ( ( ImageView ) h).getWidth() );
            }
        }

        if( ( resource != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            resource.mutate();
            resource.setColorFilter( filter );
        }

        super.a( resource, transition );
        // Stored after the view is updated so that later setColorMatrix, start and stop calls act
        // on this drawable.
        this.drawable = resource;
        resource.a( alpha );
        resource.start();
    }

    @Override
    public void a( Exception e, Drawable errorDrawable ) {
        super.a( e, errorDrawable );
    }

    @Override
    public final void a( Object resource ) {
        setDrawable( ( com.bumptech.glide.load.resource.a.b ) resource );
    }

    @Override
    public void a( Object resource, com.bumptech.glide.f.a.c transition ) {
        a( ( com.bumptech.glide.load.resource.a.b ) resource, transition );
    }

    @Override
    public final void b() {
        if( drawable != null ) {
            drawable.start();
        }
    }

    @Override
    public final void b( Drawable placeholder ) {
        super.b( placeholder );
    }

    @Override
    public final void c() {
        if( drawable != null ) {
            drawable.stop();
        }
    }

    @Override
    public final void c( Drawable placeholder ) {
        // The placeholder gets the same filter, so it matches the tint of the loaded image.
        if( ( placeholder != null ) && ( colorMatrix != null ) ) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
            placeholder.mutate();
            placeholder.setColorFilter( filter );
        }
        ( ( ImageView )h).setImageDrawable( placeholder );
    }
}
