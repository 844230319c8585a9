/*
 * Stand-in for the AI SDK's silent logger (outside code, missing from the tree): used until a
 * logger factory is set.
 */
package com.hihonor.intelligent.logger;

public class EmptyLogger implements Logger {
    @Override
    public void debug(String msg) {
    }

    @Override
    public void info(String msg) {
    }

    @Override
    public void warn(String msg) {
    }

    @Override
    public void error(String msg) {
    }
}
