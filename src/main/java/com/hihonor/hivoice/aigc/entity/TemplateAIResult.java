/*
 * Declares an empty result type with no fields or behavior.
 */
package com.hihonor.hivoice.aigc.entity;

public class TemplateAIResult {}
