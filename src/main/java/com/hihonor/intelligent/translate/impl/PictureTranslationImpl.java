/*
 * Declares a translation implementation whose protected constructor passes null request parameters
 * to its base class and adds no behaviour.
 */
package com.hihonor.intelligent.translate.impl;

import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;

public class PictureTranslationImpl extends CommonInterface {
    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactoryImpl.getLogger(PictureTranslationImpl.class);


    /**
     * 构造方法
     */
    protected PictureTranslationImpl() {
        super(null);
    }

}
