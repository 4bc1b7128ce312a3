/*
 * Sizes an ImageView so its drawable keeps its own proportions. onMeasure takes its limits from
 * the incoming measure specs minus padding, and may shrink them to a fraction of a chosen
 * ancestor's size. Then, by the aspect mode, it computes one or both sides from the drawable's
 * intrinsic size and passes EXACTLY specs to ImageView. With no drawable, no mode, or no usable
 * intrinsic size, the incoming specs pass through unchanged.
 */
package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final boolean widthDriven;
    private final boolean heightDriven;
    /**
     * Id of the ancestor whose size caps the view; it is used only when one of the two ratios
     * differs from 1.
     */
    private final int parentId;
    private final double widthRatio, heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // aspectMode is a bit set: 1 means width drives height, 2 means height drives width, and
        // 3 fits the image inside both limits.
        widthDriven = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0)&1) == 1);
        heightDriven = ((a.getInt(R.styleable.AspectRatioImageView_aspectMode, 0)&2) == 2);
        // NO_ID means no ancestor cap is applied.
        parentId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, View.NO_ID);
        widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1f);
        heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hPadding = 0, vPadding = 0;

        // Measure the padding - if there is any we'll have to adjust our computations to remove it
        // and add it back in at the end.
        hPadding = getPaddingLeft()+getPaddingRight();
        vPadding = getPaddingTop()+getPaddingBottom();

        // Compute the desired size of the view from the passed in measure specs, with the padding removed
        double widthLimit = View.MeasureSpec.getSize(widthMeasureSpec);
        widthLimit -= hPadding;
        double heightLimit = View.MeasureSpec.getSize(heightMeasureSpec);
        heightLimit -= vPadding;

        double widthLimit2 = widthLimit, heightLimit2 = heightLimit;

        // Walks up the View parents until one has parentId; if none matches, parent ends up null
        // and the limits stay as the specs gave them.
        if(parentId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View parent = null;
            for(ViewParent vp = getParent(); vp instanceof View; vp = vp.getParent()) {
                parent = (View)vp;
                if(parent.getId() == parentId)
                    break;
                else parent = null;
            }

            if(parent != null) {
                ViewGroup.LayoutParams lps = parent.getLayoutParams();
                // A positive layout width or height is a fixed pixel size; MATCH_PARENT and
                // WRAP_CONTENT are negative, so the ancestor's last measured size is used instead.
                // Example: a fixed width of 1000, widthRatio 0.5 and 20 px padding give a cap of
                // 480.
                if(lps != null) {
                    // Compute width limit
                    if(lps.width > 0)
                        widthLimit2 = lps.width * widthRatio - hPadding;
                    else widthLimit2 = parent.getMeasuredWidth() * widthRatio - hPadding;

                    // Compute height limit
                    if(lps.height > 0)
                        heightLimit2 = lps.height * heightRatio - vPadding;
                    else heightLimit2 = parent.getMeasuredHeight() * heightRatio - vPadding;

                    // The cap only lowers a limit, and a cap that is not positive is ignored; a
                    // 700 spec less 20 padding (680) becomes 480 with the cap above.
                    if(widthLimit2 > 0 && widthLimit > widthLimit2)
                        widthLimit = widthLimit2;
                    if(heightLimit2 > 0 && heightLimit > heightLimit2)
                        heightLimit = heightLimit2;
                }
            }
        }

        Drawable d = getDrawable();

        if(d != null) {
            if(this.widthDriven && this.heightDriven) {
                double iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
                if(iw > 0 && ih > 0) {
                    // Fit mode takes the smaller scale factor so both sides stay within their
                    // limits. abs keeps the factor non-negative when padding exceeds a spec size.
                    // Example: limits 300x400 and a 600x400 drawable give min(0.5, 1.0) = 0.5, so
                    // 300x200.
                    double scale = Math.abs(widthLimit / iw);
                    scale = Math.min(scale, Math.abs(heightLimit / ih));
                    iw *= scale;
                    ih *= scale;

                    // Adding 0.5 before the int cast rounds to the nearest pixel, and padding is
                    // added back so the specs cover the whole view.
                    super.onMeasure(
                            View.MeasureSpec.makeMeasureSpec((int) (iw + 0.5) + hPadding, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec((int) (ih + 0.5) + vPadding, View.MeasureSpec.EXACTLY)
                    );
                } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if(this.widthDriven) {
                double iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
                if(iw > 0) {
                    // In width-driven mode the width spec passes through untouched and only the
                    // height is forced. Example: a 200x100 drawable with widthLimit 300 gets
                    // height 150 plus vertical padding.
                    double scale = ih / iw;
                    iw = widthLimit;
                    ih = iw * scale;

                    super.onMeasure(
                            widthMeasureSpec,
                            View.MeasureSpec.makeMeasureSpec((int) (ih + 0.5) + vPadding, View.MeasureSpec.EXACTLY)
                    );
                } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if(this.heightDriven) {
                double iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
                if(ih > 0) {
                    // Mirrors the width-driven case: the height spec passes through, and the width
                    // is the limit times the drawable's width-to-height ratio.
                    double scale = iw / ih;
                    ih = heightLimit;
                    iw = ih * scale;

                    super.onMeasure(
                            View.MeasureSpec.makeMeasureSpec((int) (iw + 0.5) + hPadding, View.MeasureSpec.EXACTLY),
                            heightMeasureSpec
                    );
                } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
