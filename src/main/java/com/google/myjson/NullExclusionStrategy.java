package com.google.myjson;

/**
 * The strategy used when none is given: it leaves nothing out.
 */
final class NullExclusionStrategy implements ExclusionStrategy {
}
