/* Stand-in for Realm's Case: whether a string condition compares letters case-sensitively. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
