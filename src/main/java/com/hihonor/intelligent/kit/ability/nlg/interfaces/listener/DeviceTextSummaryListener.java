package com.hihonor.intelligent.kit.ability.nlg.interfaces.listener;

/**
 * Device text summary listener.
 *
 */
public interface DeviceTextSummaryListener {
}
