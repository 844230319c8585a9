/*
 * Holds one unit of shared content: its type string and its content items. Only the type has a
 * setter.
 */
package com.hihonor.hivoice.export.entity;

import java.util.List;

/**
 * 分享数据的一组内容：单元类型与其内容
 */
public class MaterialWithRel {
    /**
     * 单元类型，见 ExportConstant.UnitType
     */
    public String unitType;

    /**
     * 单元内的内容
     */
    public List<Content> contents;

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
}
