/*
 * Declares an empty final class with no members and no state.
 */
package com.rendanix.ai;

public final class App_ComponentTreeDeps {
}
