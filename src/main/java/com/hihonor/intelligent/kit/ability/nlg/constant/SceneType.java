/*
 * Enumerates the NLG scenes a request can target, each pairing a numeric code with a snake_case
 * tag; getSceneTypeTag returns the tag, and NOT_SUPPORT_SCENE uses code -1 to mark an unsupported
 * scene.
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

/**
 * 场景类型: 0-"通话摘要"，1-"笔记摘要"，2-"通话回复"，3-"通话反诈"，-1-"不支持"
 */
public enum SceneType {
    CALL_SUMMARIZATION(0, "call_summarization"),
    NOTE_SUMMARIZATION(1, "note_summarization"),
    CALL_REPLY_GENERATION(2, "call_reply_generation"),
    CALL_ANTIFRAUD(3, "call_antifraud"),
    NOT_SUPPORT_SCENE(-1, "not_support_scene");

    private int sceneCode;
    private String sceneTypeTag;

    SceneType(int sceneCode, String sceneTypeTag) {
        this.sceneCode = sceneCode;
        this.sceneTypeTag = sceneTypeTag;
    }

    public String getSceneTypeTag() {
        return sceneTypeTag;
    }
}
