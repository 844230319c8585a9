/*
 * Stand-in for the AI SDK's logger factory interface (outside code, missing from the tree).
 */
package com.hihonor.intelligent.logger;

public interface LoggerFactory {
    Logger getLogger(String name);
}
