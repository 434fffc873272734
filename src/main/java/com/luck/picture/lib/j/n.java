/*
 * Declares one callback, v(), which takes no arguments and returns nothing.
 */
package com.luck.picture.lib.j;

public interface n {
    void v();
}
