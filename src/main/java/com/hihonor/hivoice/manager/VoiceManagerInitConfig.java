/*
 * Holds how the voice manager shows translations, set once through the nested Builder and read
 * back with getShowType.
 */
package com.hihonor.hivoice.manager;

public class VoiceManagerInitConfig {
    private VoiceTranslationShowType showType;

    public enum VoiceTranslationShowType {
        DUAL_SHOW,
        SINGLE_SHOW
    }

    public VoiceManagerInitConfig.VoiceTranslationShowType getShowType() {
        return showType;
    }

    /**
     * Private, so instances come only from Builder.build, which copies the builder's current show
     * type.
     */
    private VoiceManagerInitConfig(VoiceManagerInitConfig.Builder builder) {
        this.showType = builder.showType;
    }


    public static class Builder {
        private VoiceManagerInitConfig.VoiceTranslationShowType showType;

        public Builder() {
            // Dual display is used when setShowType is never called; a null passed to setShowType
            // is stored as is.
            this.showType = VoiceManagerInitConfig.VoiceTranslationShowType.DUAL_SHOW;
        }

        public VoiceManagerInitConfig.Builder setShowType(VoiceManagerInitConfig.VoiceTranslationShowType showType) {
            this.showType = showType;
            return this;
        }

        public VoiceManagerInitConfig build() {
            return new VoiceManagerInitConfig(this);
        }
    }

}
