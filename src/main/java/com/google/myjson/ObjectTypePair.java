package com.google.myjson;

import java.lang.reflect.Type;

/**
 * An object together with the type it is handled as.
 */
final class ObjectTypePair {
  private final Object obj;
  private final Type type;

  ObjectTypePair(Object obj, Type type) {
    this.obj = obj;
    this.type = type;
  }

  Object getObject() {
    return obj;
  }

  Type getType() {
    return type;
  }
}
