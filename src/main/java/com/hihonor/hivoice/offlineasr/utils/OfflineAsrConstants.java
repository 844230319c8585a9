/*
 * Declares three nested interfaces as constant namespaces, none of which has a member.
 */
package com.hihonor.hivoice.offlineasr.utils;

public interface OfflineAsrConstants {

    interface TypeValue {
    }

    interface StatusValue {
    }

    interface HasTest {
    }
}
