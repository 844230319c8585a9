package com.hihonor.hivoice.encrypt;

/**
 * Constants class for SHA1 secure hash.
 *
 */
public final class SHA1Constants {
    /**
     * Private constructor keeps this holder from being instantiated.
     */
    private SHA1Constants() {
        // do nothing
    }

}
