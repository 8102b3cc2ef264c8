/*
 * Two sort directions; DESC has ordinal 0 and ASC ordinal 1.
 */
package com.veltanex.spuu.util;

enum Order {
    DESC, ASC;
}
