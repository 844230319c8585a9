/*
 * Empty parent class for constant holders such as CloudConstants.
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

public class BaseConstants {
}
