package com.hihonor.hivoice.encrypt;

/**
 * Marker type for the SHA-1 implementation.
 * Implemented by {@link SHA1ImplNew}.
 *
 */
public interface SHA1Data {
}
