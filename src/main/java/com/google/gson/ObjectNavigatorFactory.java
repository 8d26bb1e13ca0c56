/*
 * Builds ObjectNavigator instances that all share one exclusion strategy, and holds a field naming
 * strategy that create does not pass on.
 */
package com.google.gson;

final class ObjectNavigatorFactory {
  private final ExclusionStrategy strategy;
  private final FieldNamingStrategy fieldNamingPolicy;

  public ObjectNavigatorFactory(ExclusionStrategy strategy, FieldNamingStrategy fieldNamingPolicy) {
    Preconditions.checkNotNull(fieldNamingPolicy);
    // A null strategy becomes a NullExclusionStrategy, so create never hands the navigator a null
    // strategy.
    this.strategy = strategy == null ? new NullExclusionStrategy() : strategy;
    this.fieldNamingPolicy = fieldNamingPolicy;
  }

  public ObjectNavigator create(ObjectTypePair objTypePair) {
    return new ObjectNavigator(objTypePair, strategy);
  }

  FieldNamingStrategy getFieldNamingPolicy() {
    return fieldNamingPolicy;
  }
}
