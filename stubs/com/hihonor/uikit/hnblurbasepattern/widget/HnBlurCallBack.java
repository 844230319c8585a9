package com.hihonor.uikit.hnblurbasepattern.widget;

/**
 * Stand-in for the UI kit's blur pattern (com.hihonor.uikit.hnblurbasepattern), which no registry
 * serves: told when content starts or stops passing under the top bar and the bottom bar.
 */
public interface HnBlurCallBack {
    void topBlurEnabled();

    void topBlurDisabled();

    void bottomBlurEnabled();

    void bottomBlurDisabled();
}
