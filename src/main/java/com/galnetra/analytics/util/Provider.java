/*
 * Single-method interface returning a T from get(), so lambdas can implement it.
 */
package com.galnetra.analytics.util;

public interface Provider<T> {
    T get();
}
