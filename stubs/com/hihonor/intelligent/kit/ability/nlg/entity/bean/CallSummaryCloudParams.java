/*
 * Stand-in for the AI SDK's call-summary cloud options (outside code, missing from the tree); the
 * callers set none.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.bean;

public class CallSummaryCloudParams {
}
