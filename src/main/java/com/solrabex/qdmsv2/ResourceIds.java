package com.solrabex.qdmsv2;

/**
 * The attribute sets of the app's own components, as declared in res/values/attrs.xml.
 */
public final class ResourceIds {
    /** QdmsViewPager: index 0 is whether swiping changes the page. */
    public static final int[] QdmsViewPager = R.styleable.QdmsViewPager;
    /** QdmsLocalizationTextView: indexes 0, 1, 2 are the text key, its default value and the font file name. */
    public static final int[] QdmsLocalization = R.styleable.QdmsLocalization;

    private ResourceIds() {
    }
}
