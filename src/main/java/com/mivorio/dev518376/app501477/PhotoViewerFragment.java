/*
 * Keeps a page's state in its arguments Bundle. newInstance writes the asset path, title, caption
 * and caption visibility, and onCreateView reads them to build the page. setCaptionVisible writes
 * the flag back, so a view made later starts in the latest state. captionView is held only between
 * onCreateView and onDestroyView.
 */
package com.mivorio.dev518376.app501477;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo pager: the photo, loaded by Glide into a ColorMatrixTarget, its title and
 * its caption. A long press on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "asset_path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captions_visible";

    private TextView captionView;

    /**
     * Glide keeps its own cache of the full-size photos, so the thumbnail cache is not needed by
     * a page.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();

        ImageView photoView = page.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ASSET_PATH))).into(new ColorMatrixTarget(photoView, null));
        // Registered on the activity, so the activity builds and handles the menu for every page's
        // photo.
        getActivity().registerForContextMenu(photoView);

        ((TextView) page.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = page.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // The starting visibility comes from the arguments, which setCaptionVisible may have
        // changed while no view existed.
        captionView.setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
        return page;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so that a later setCaptionVisible only updates the arguments and doesn't touch a
        // view that is gone.
        captionView = null;
    }

    /**
     * Shows or hides the caption, fading it when animate is true. The state is kept for a view
     * that is not made yet.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // getArguments() is non-null only for instances made through newInstance.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        final View caption = captionView;
        // Cancelling first keeps a pending end action, such as the GONE of an earlier fade-out,
        // from hiding a caption that is now being shown; an end action runs only when its
        // animation ends normally.
        caption.animate().cancel();
        if (animate) {
            // Fades start from the opposite alpha: showing goes from 0 to 1, and hiding from 1 to
            // 0, with the view kept VISIBLE until the end action sets GONE.
            caption.setAlpha(visible ? 0f : 1f);
            caption.setVisibility(View.VISIBLE);
            caption.animate().alpha(visible ? 1f : 0f).withEndAction(visible ? null : new Runnable() {
                @Override
                public void run() {
                    caption.setVisibility(View.GONE);
                }
            });
        } else {
            // Alpha is reset to 1 so that a caption left at 0 by an earlier fade-out shows when
            // made visible.
            caption.setAlpha(1f);
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
