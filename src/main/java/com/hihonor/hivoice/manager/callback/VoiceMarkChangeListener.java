/*
 * Receives voice-mark changes, tagged with one of the CHANGE_TYPE_ constants and the affected
 * entities.
 */
package com.hihonor.hivoice.manager.callback;

import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;

import java.util.List;

public interface VoiceMarkChangeListener {

    String CHANGE_TYPE_ADD = "change_type_add";

    String CHANGE_TYPE_DELETE = "change_type_delete";

    String CHANGE_TYPE_UPDATE = "change_type_update";

    void onChange(String changeType, List<VoiceMarkEntity> entities);
}
