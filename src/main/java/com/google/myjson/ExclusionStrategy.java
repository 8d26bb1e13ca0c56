package com.google.myjson;

/**
 * Decides which fields and classes a navigation leaves out. The package's callers only pass it on.
 */
interface ExclusionStrategy {
}
