/*
 * Categories that ProcessAttempt.classify assigns and that profiles can match.
 */
package io.github.alvano.tetraimmersion.client.process;

public enum OperationType {
    HAMMER, CUT, PRY, DOWSE, REPAIR, HONE, ENCHANT, ASSEMBLY, GENERIC
}
