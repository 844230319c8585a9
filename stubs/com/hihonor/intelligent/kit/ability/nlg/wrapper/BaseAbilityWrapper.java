/*
 * Stand-in for the AI SDK's base of its ability wrappers (outside code, missing from the tree).
 */
package com.hihonor.intelligent.kit.ability.nlg.wrapper;

public class BaseAbilityWrapper {
}
