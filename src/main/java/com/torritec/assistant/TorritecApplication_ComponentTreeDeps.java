/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.torritec.assistant;

public final class TorritecApplication_ComponentTreeDeps {
}
