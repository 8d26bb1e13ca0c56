/*
 * Keeps a stack of object/type pairs, with a membership test that matches an entry only when it
 * holds the same object reference and an equal type.
 */
package com.google.gson;

import java.util.Stack;

final class MemoryRefStack {
  private final Stack<ObjectTypePair> stack = new Stack<ObjectTypePair>();

  public ObjectTypePair push(ObjectTypePair obj) {
    Preconditions.checkNotNull(obj);
    return stack.push(obj);
  }

  public ObjectTypePair pop() {
    return stack.pop();
  }

  public boolean isEmpty() {
    return stack.isEmpty();
  }

  public ObjectTypePair peek() {
    return stack.peek();
  }

  /**
   * A null argument is never found. The object is compared with == and the type with equals, so an
   * equal but distinct object does not count as present.
   */
  public boolean contains(ObjectTypePair obj) {
    if (obj == null) {
      return false;
    }
    for (ObjectTypePair stackObject : stack) {
      if (stackObject.getObject() == obj.getObject()
          && stackObject.getType().equals(obj.getType())) {
        return true;
      }
    }
    return false;
  }
}
