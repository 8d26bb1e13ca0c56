package com.google.myjson;

/**
 * Maps fields to their names in the output. The package's callers only hold it.
 */
interface FieldNamingStrategy {
}
