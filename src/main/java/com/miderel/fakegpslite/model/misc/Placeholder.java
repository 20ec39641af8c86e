/*
 * Empty class with no fields or methods.
 */
package com.miderel.fakegpslite.model.misc;

public class Placeholder {
}
