package com.hihonor.hivoice.audio.edit.util;

/**
 * 标签相关工具类
 *
 *
 */
public class TagUtils {

    /**
     * 对tag列表的操作，增删改查
     *
     */
    public interface TagListCallBack {
        /**
         * 刷新tag，包括增删改查
         *
         * @param tagID 操作的数据id
         */
        default void refreshTagList(long tagID) {
        }
    }

}
