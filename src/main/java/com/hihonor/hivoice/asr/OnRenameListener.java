package com.hihonor.hivoice.asr;

/**
 * Reports a finished rename, where id and isLocal together identify the record.
 */
public interface OnRenameListener {

    /**
     * 名称更改回调
     *
     * @param newName 新名称
     * @param id      记录Id
     * @param isLocal 是否本地
     */
    void onNameChange(String newName, long id, boolean isLocal);

}
