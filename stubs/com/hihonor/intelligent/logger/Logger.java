/*
 * Stand-in for the AI SDK's logger interface (outside code, missing from the tree).
 */
package com.hihonor.intelligent.logger;

public interface Logger {
    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);
}
