/*
 * Carries the data for one share request in private fields, each with a getter and setter: where
 * it came from, business and share type, folder, title, identifiers, version, start time,
 * notification texts and a list of materials. Fields with initializers start as "" or 0, and the
 * material list starts as an empty ArrayList. businessType, uuid, uuid_type, notificationTitle,
 * notificationText and shareType have no initializer, so they are null until set. Nothing is
 * checked or copied: every setter stores its argument as given.
 */
package com.hihonor.hivoice.export.entity;

import java.util.ArrayList;
import java.util.List;

public class SharedMaterials {
    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 接口调用者包名
     */
    private String fromPackage = "";

    /**
     * 文件夹名称
     */
    private String folder = "";

    /**
     * The list of materials
     */
    private List<MaterialWithRel> materialsWithRel = new ArrayList<>();

    /**
     * 默认为空字符串
     */
    private String title = "";

    private String uuid;

    /**
     * the type of uuid
     */
    private String uuid_type;

    private String version = "";

    /**
     * 开始时间
     */
    private long startTime = 0L;

    /**
     * Null until setNotificationTitle is called, unlike the string fields above that default to
     * "".
     */
    private String notificationTitle;

    private String notificationText;


    /**
     * 来源类别，默认为空
     */
    private String fromCategory = "";

    public String getBusinessType() {
        return businessType;
    }

    public String getFolder() {
        return folder;
    }

    public String getFromPackage() {
        return fromPackage;
    }

    /**
     * Returns the held list itself, so anything a caller adds or removes changes this object's
     * materials.
     */
    public List<MaterialWithRel> getMaterialsWithRel() {
        return materialsWithRel;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     * Reads shareType, which is declared further down the class.
     */
    public String getShareType() {
        return shareType;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUuidType() {
        return uuid_type;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 分享类型
     */
    private String shareType;


    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * fromCategory can be set but has no getter in this class.
     */
    public void setFromCategory(String fromCategory) {
        this.fromCategory = fromCategory;
    }

    public void setFromPackage(String fromPackage) {
        this.fromPackage = fromPackage;
    }

    /**
     * Stores the given reference, not a copy. Passing null replaces the default empty list, and
     * getMaterialsWithRel then returns null.
     */
    public void setMaterialsWithRel(List<MaterialWithRel> materialsWithRel) {
        this.materialsWithRel = materialsWithRel;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The value is stored in the snake_case field uuid_type and read back through getUuidType.
     */
    public void setUuidType(String uuid_type) {
        this.uuid_type = uuid_type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
