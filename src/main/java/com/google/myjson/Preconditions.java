package com.google.myjson;

/**
 * Argument checks.
 */
final class Preconditions {
  private Preconditions() {
  }

  /**
   * Throws NullPointerException when obj is null.
   */
  static void checkNotNull(Object obj) {
    if (obj == null) {
      throw new NullPointerException();
    }
  }
}
