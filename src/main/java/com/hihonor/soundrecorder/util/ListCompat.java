package com.hihonor.soundrecorder.util;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Optional;

public class ListCompat {
    /**
     * elementAt 安全取List index位置节点
     *
     * @param list      列表
     * @param index     位置
     * @param <T>       类型
     * @return          返回Optional 是否空
     */
    public static <T> Optional<T> get(@Nullable List<T> list, int index) {
        // Returns empty for a null list, an out-of-range index or a null element; callers cannot
        // tell these apart.
        if (list == null) {
            return Optional.empty();
        }

        if (index < 0 || index >= list.size()) {
            return Optional.empty();
        }

        return Optional.ofNullable(list.get(index));
    }
}
