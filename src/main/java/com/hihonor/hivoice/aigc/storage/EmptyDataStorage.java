/*
 * A do-nothing IDataSource: reads return an empty string, while saves, like-status updates and
 * deletes have no effect.
 */
package com.hihonor.hivoice.aigc.storage;

public class EmptyDataStorage implements IDataSource {

    @Override
    public String getData(String dataType) {
        return "";
    }

    @Override
    public void updateLikeStatus(String dataType, String likeStatus) {
        // empty
    }

    @Override
    public void saveData(String dataType, String data) {
        // empty
    }

    @Override
    public void deleteData(String dataType) {
        // empty
    }
}
