/*
 * Holds the data binding id constant _all, set to zero.
 */
package com.example.viewmouldtest;

public class BR {
  public static final int _all = 0;
}
