/*
 * Stand-in for the ROM's marker of an MCP tool method and its description (replaces
 * com.hihonor.android.mcp.plugin.annotation.McpMethod).
 */
package com.hihonor.android.mcp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface McpMethod {
    String desc();
}
