/*
 * Groups table and column holder classes for tag and recording data in one container that cannot
 * be instantiated. Each nested class is a static final holder.
 */
package com.hihonor.hivoice.audio.edit.tag;

/**
 * 数据库字段文件类
 */
public final class DatabaseContract {

    /**
     * Private, so the contract is only used through its static nested classes.
     */
    private DatabaseContract() {
    }

    /**
     * tagDB表类
     */
    public static final class Tables {
    }

    /**
     * tagDB字段类
     */
    public static final class TagColumns {
    }

    /**
     * recordDB字段类
     */
    public static final class RecorderDbColumns {
    }

    public static final class DirectionColumns {
    }

    public static final class SpeechColumns {
    }

    public static final class SubIdColumns {
    }

    public static final class OrderInfoColumns {
    }

    public static final class RecognizeColumns {
    }

    public static final class PrivacyColumns {
    }
}
