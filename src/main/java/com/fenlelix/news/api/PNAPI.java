/*
 * Declares an empty public class that has no fields or methods.
 */
package com.fenlelix.news.api;

public class PNAPI {
}
