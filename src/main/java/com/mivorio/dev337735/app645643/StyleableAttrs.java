package com.mivorio.dev337735.app645643;

/**
 * The attribute arrays that custom views read, from res/values/attrs.xml.
 */
public final class StyleableAttrs {
    private StyleableAttrs() {
    }

    public static final class Styleable {
        /** 0 aspectMode, 1 heightRatio, 2 parentId, 3 widthRatio. */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {
        }
    }
}
