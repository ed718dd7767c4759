/* Stand-in for Realm's Sort: the order a query or result list is sorted in. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
