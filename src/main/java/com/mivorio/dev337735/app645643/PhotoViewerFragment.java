package com.mivorio.dev337735.app645643;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the detail screen: the photo, fitted inside the page, and a caption panel with its
 * title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ThumbnailCache thumbnailCache;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ThumbnailCache thumbnailCache) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.thumbnailCache = thumbnailCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        View page = inflater.inflate(R.layout.photo_viewer_fragment, container, false);

        ImageView photo = page.findViewById(R.id.photo);
        if (thumbnailCache == null) {
            thumbnailCache = ThumbnailCache.getInstance(getActivity());
        }
        // The index's thumbnail, when cached, shows while the full photo loads.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + path))
                .placeholder(thumbnailCache.get(path)).into(photo);
        getActivity().registerForContextMenu(photo);

        ((TextView) page.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) page.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = page.findViewById(R.id.caption_panel);
        setCaptionVisible(args.getBoolean(ARG_CAPTIONS_VISIBLE), false);
        return page;
    }

    /**
     * Shows or hides the caption panel; with autoShow the change fades in or out. The state is kept
     * in the arguments, so it holds for a view created later and across recreation.
     */
    public void setCaptionVisible(boolean visible, boolean autoShow) {
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        if (captionPanel != null) {
            if (autoShow) {
                captionPanel.startAnimation(AnimationUtils.loadAnimation(captionPanel.getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
