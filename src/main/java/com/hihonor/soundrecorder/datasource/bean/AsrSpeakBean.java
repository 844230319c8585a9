/*
 * Declares an empty class with no fields or methods.
 */
package com.hihonor.soundrecorder.datasource.bean;

public class AsrSpeakBean {
}
