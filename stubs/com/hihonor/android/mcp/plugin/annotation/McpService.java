/*
 * Stand-in for the ROM's marker of an MCP service class (replaces
 * com.hihonor.android.mcp.plugin.annotation.McpService).
 */
package com.hihonor.android.mcp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface McpService {
}
