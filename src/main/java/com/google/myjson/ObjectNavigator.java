package com.google.myjson;

/**
 * Holds one object (with its type) and the exclusion strategy it is to be walked under.
 */
final class ObjectNavigator {
  private final ObjectTypePair objTypePair;
  private final ExclusionStrategy exclusionStrategy;

  ObjectNavigator(ObjectTypePair objTypePair, ExclusionStrategy exclusionStrategy) {
    this.objTypePair = objTypePair;
    this.exclusionStrategy = exclusionStrategy;
  }
}
