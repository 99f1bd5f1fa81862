/*
 * Fixed integer ids 0 to 5 that DataBinderMapperImpl maps back to these same names as strings.
 */
package com.ixvodor.freevote;

public class BR {
  public static final int _all = 0;

  public static final int advertisement = 1;

  public static final int callback = 2;

  public static final int listener = 3;

  public static final int mission = 4;

  public static final int reward = 5;
}
