/*
 * TextView that draws a count badge over another view. When an anchor is given, init replaces the
 * anchor in its parent with a FrameLayout that holds the anchor and then this badge, so the badge
 * sits on top without moving siblings; the badge stays GONE until show. Without an anchor it is
 * shown at once. show builds a rounded background once and applies gravity and margins from
 * badgePosition, while hide and isShown track the visible flag.
 */
package com.renmeno.mdc.communicator.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;
    /**
     * Default background colour, copied into badgeColor by init and painted by show only when the
     * view has no background of its own.
     */
    private static final int defaultColor = Color.parseColor("#CCFF0000");
    private static Animation showAnimation;
    private static Animation hideAnimation;
    private Context context;
    private View anchorView;
    /**
     * Which tab gets the badge when the anchor is a TabWidget; init always sets it to 0, the first
     * tab.
     */
    private int tabIndex;
    /**
     * Holds one of the POSITION_ constants; init picks POSITION_TOP_RIGHT and show reads it to
     * choose gravity and margins.
     */
    private int badgePosition;
    /**
     * In pixels: init converts 5dp (10px at density 2), while setMargin stores its argument as raw
     * pixels with no conversion.
     */
    private int horizontalMargin;
    private int verticalMargin;
    private int badgeColor;
    private ShapeDrawable backgroundDrawable;
    /**
     * Backs isShown, so that method reports the last show or hide call rather than whether the
     * badge is really on screen.
     */
    private boolean visible;

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, View anchorView) {
        this(context, null, android.R.attr.textViewStyle, anchorView);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null);
    }

    /**
     * Every public constructor ends here, so init runs exactly once for each instance.
     */
    private BadgeView(Context context, AttributeSet attrs, int defStyle, View anchorView) {
        super(context, attrs, defStyle);
        init(context, anchorView);
    }

    private void init(Context context, View target) {
        this.context = context;
        anchorView = target;
        tabIndex = 0;
        badgePosition = POSITION_TOP_RIGHT;
        horizontalMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        verticalMargin = horizontalMargin;
        badgeColor = defaultColor;
        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        showAnimation = new AlphaAnimation(0, 1);
        showAnimation.setInterpolator(new DecelerateInterpolator());
        showAnimation.setDuration(200);

        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setInterpolator(new AccelerateInterpolator());
        hideAnimation.setDuration(200);

        visible = false;

        if (anchorView != null) {
            View view = anchorView;
            ViewGroup.LayoutParams parentLayoutParams = view.getLayoutParams();
            ViewParent parentParent = view.getParent();
            FrameLayout container = new FrameLayout(this.context);

            // For a TabWidget the container is added inside the chosen tab view itself, which then
            // becomes the anchor; the TabWidget is not unwrapped from its parent.
            if (view instanceof TabWidget) {
                view = ((TabWidget) view).getChildTabViewAt(tabIndex);
                this.anchorView = view;
                ((ViewGroup) view).addView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setVisibility(GONE);
                container.addView(this);
            } else {
                // The anchor's parent must be a ViewGroup. The container takes the anchor's index
                // and layout params so siblings keep their places, and the anchor is removed first
                // because a view can have only one parent.
                ViewGroup group = (ViewGroup) parentParent;
                int index = group.indexOfChild(view);

                group.removeView(view);

                group.addView(container, index, parentLayoutParams);

                // The anchor is added before the badge so the badge, added later, draws above it.
                container.addView(view);

                setVisibility(GONE);
                container.addView(this);

                group.invalidate();
            }
        } else {
            show();
        }
    }

    public final void show() {
        // A background set by the caller is kept; otherwise the rounded drawable is built on the
        // first call and reused afterwards.
        if (getBackground() == null) {
            if (backgroundDrawable == null) {
                // All eight corner radii are 8dp, giving evenly rounded corners; null inset and
                // inner radii make a filled shape.
                int radius = dpToPx(8);
                float[] outerRadii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius
                };

                RoundRectShape roundRectShape = new RoundRectShape(outerRadii, null, null);
                backgroundDrawable = new ShapeDrawable(roundRectShape);
                backgroundDrawable.getPaint().setColor(badgeColor);
            }

            setBackgroundDrawable(backgroundDrawable);
        }

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Margins push the badge away from the corners it aligns to; a negative value, such as the
        // -2 from ContactViewHolder, moves it past the edge instead. Any other value leaves the
        // gravity unset.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                frameLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                frameLayoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
                frameLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                frameLayoutParams.setMargins(0, verticalMargin, horizontalMargin, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                frameLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                frameLayoutParams.setMargins(horizontalMargin, 0, 0, verticalMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                frameLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                frameLayoutParams.setMargins(0, 0, horizontalMargin, verticalMargin);
                break;
            case POSITION_CENTER:
                frameLayoutParams.gravity = Gravity.CENTER;
                frameLayoutParams.setMargins(0, 0, 0, 0);
                break;
            default:
                break;
        }

        setLayoutParams(frameLayoutParams);

        setVisibility(VISIBLE);
        visible = true;
    }

    public final void hide() {
        setVisibility(GONE);
        visible = false;
    }

    @Override
    public boolean isShown() {
        return visible;
    }

    public final void resetPosition() {
        // Only changes the field; the position takes effect on the next show call.
        badgePosition = POSITION_TOP_RIGHT;
    }

    /**
     * Sets both margins in pixels; like resetPosition, the value is applied only on the next show.
     */
    public final void setMargin(int margin) {
        horizontalMargin = margin;
        verticalMargin = horizontalMargin;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
