// Stand-in for the maker's native core library, which can't be had (see README, stubs/).
package com.zalmetix.decatur.exceptions;

/**
 * Thrown when the core is not initialised, or has died.
 */
public class CoreMissingException extends Exception {
}
