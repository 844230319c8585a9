package com.hihonor.hm.common.report.db.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 统计信息
 *
 */
@Keep
@Entity(tableName = "stat_info")
public class StatInfo {
    /* 主键 */
    @NonNull
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public Long id;

    /**
     * Part of the identity compared by isSame, together with eventId, dimension and statObj.
     */
    @NonNull
    @ColumnInfo(name = "serviceTag")
    public String serviceTag;

    /**
     * 事件名称
     */
    @NonNull
    @ColumnInfo(name = "eventId")
    public String eventId;

    /*
     * 统计区分维度
     * 如：对go命令按应用维度统计，则此处填填写应用包名
     */
    @Nullable
    @ColumnInfo(name = "dimension")
    public String dimension;

    /*
     * 统计对象(唯一)
     * 为方便后期重复统计用，对象必须是唯一的
     * 推荐填写格式示例：NOTIFY_1_2
     */
    @NonNull
    @ColumnInfo(name = "statObj")
    public String statObj;

    /*
     * 统计数据
     *
     * 此字段含义在计算方法StatMethod不同时也是不同的:
     * 统计方法为COUNT统计时，此字段值表示本次上报的次数统计；
     * 统计方法为SUM累计统计时，此字段值表示本次上报的累加值；
     *
     */
    @NonNull
    @ColumnInfo(name = "statValue")
    public Long statValue;

    /*
     * 数据时间：格式yyyy-MM-dd
     */
    @NonNull
    @ColumnInfo(name = "date", typeAffinity = ColumnInfo.TEXT)
    public Date date = new Date();

    /*
     * 数据统计方法
     */
    @NonNull
    @ColumnInfo(name = "statMethod")
    public StatMethod statMethod;

    /**
     * Sets only the two tags. dimension, statObj, statValue and statMethod stay null until a
     * factory or the caller fills them, and date defaults to the moment of construction.
     */
    public StatInfo(String serviceTag, String eventId) {
        this.serviceTag = serviceTag;
        this.eventId = eventId;
    }

    @NonNull
    public static StatInfo newCount(String serviceTag, String eventId, String statObj) {
        // Delegates with a null dimension, which isSame treats as equal only to another null
        // dimension.
        return newCount(serviceTag, eventId, null, statObj);
    }

    @NonNull
    public static StatInfo newCount(String serviceTag, String eventId, String dimension,
                                    String statObj) {
        StatInfo statInfo = new StatInfo(serviceTag, eventId);
        statInfo.dimension = dimension;
        statInfo.statObj = statObj;
        statInfo.statMethod = StatMethod.COUNT;
        // Each COUNT record stands for exactly one occurrence, so its value is fixed at 1.
        statInfo.statValue = 1L;
        return statInfo;
    }

    @NonNull
    public static StatInfo newSum(String serviceTag, String eventId, String statObj,
                                  long value) {
        return newSum(serviceTag, eventId, null, statObj, value);
    }

    @NonNull
    public static StatInfo newSum(String serviceTag, String eventId, String dimension,
                                  String statObj, long value) {
        StatInfo statInfo = new StatInfo(serviceTag, eventId);
        statInfo.dimension = dimension;
        statInfo.statObj = statObj;
        statInfo.statMethod = StatMethod.SUM;
        statInfo.statValue = value;
        return statInfo;
    }

    public boolean isSame(@NonNull StatInfo statInfo) {
        // dimension is nullable, so it gets an explicit check: two nulls match, and null against a
        // non-null value does not. serviceTag, eventId and statObj must be non-null on this
        // object, because equals is called on them.
        return this.serviceTag.equals(statInfo.serviceTag)
                && this.eventId.equals(statInfo.eventId)
                && ((this.dimension == null && statInfo.dimension == null)
                || (this.dimension != null && this.dimension.equals(statInfo.dimension)))
                && this.statObj.equals(statInfo.statObj);
    }

    @NonNull
    public String getDateStr() {
        // A fresh formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe. Locale.ENGLISH keeps the digits ASCII whatever the device locale, and the
        // device's default time zone decides the calendar day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * The numbers in the constant comments follow declaration order, 0 to 3. Only COUNT and SUM
     * have factories in this class.
     */
    public enum StatMethod {
        /*
         * 0: 计次统计。可以是某个事件发生的总次数。
         * 如：总升级次数
         */
        COUNT,

        /*
         * 1: 累加求和统计，累计求和。有增无减；
         * 如：总下载流量（每次下载的流量求和）
         */
        SUM,

        /*
         * 2: 最大值统计，是指在一个统计周期内的最大值；
         */
        MAX,

        /*
         * 3: 最小值统计，是指在一个统计周期内的最小值；
         */
        MIN,
    }
}
