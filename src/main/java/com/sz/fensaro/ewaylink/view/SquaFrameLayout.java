package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import log.AppLog;

/**
 * 正方形的FrameLayout
 */

public class SquaFrameLayout extends FrameLayout {
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public SquaFrameLayout(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     * <p>
     * The method onFinishInflate() will be called after all children have been
     * added.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SquaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style from a
     * theme attribute. This constructor of View allows subclasses to use their
     * own base style when they are inflating. For example, a Button class's
     * constructor would call this version of the super class constructor and
     * supply <code>R.attr.buttonStyle</code> for <var>defStyleAttr</var>; this
     * allows the theme's button style to modify all of the base view attributes
     * (in particular its background) as well as the Button class's attributes.
     *
     * @param context      The Context the view is running in, through which it can
     *                     access the current theme, resources, etc.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public SquaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度和宽度一样
        int width = getDefaultSize(0, widthMeasureSpec);
        // Both sizes are taken from widthMeasureSpec, so the height always follows the width and
        // the heightMeasureSpec passed in is ignored; a size of 0 is used only when the spec is
        // UNSPECIFIED.
        int height = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // The children are then measured against the same square size in EXACTLY mode, so content
        // inside fills the square instead of wrapping, and the parent's own result stays width by
        // width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        AppLog.debug("width:" + width);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
