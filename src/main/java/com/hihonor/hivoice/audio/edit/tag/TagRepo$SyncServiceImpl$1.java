package com.hihonor.hivoice.audio.edit.tag;

/**
 * Implements TagRepo.AsyncCallback, which declares no methods, so nothing is overridden.
 */
public class TagRepo$SyncServiceImpl$1 implements TagRepo.AsyncCallback {
}
