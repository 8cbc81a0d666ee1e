/*
 * Enumerates two device kinds as plain constants: WORKBENCH and HOLOSPHERE.
 */
package io.github.alvano.tetraimmersion.client.projection;

public enum DeviceType {
    WORKBENCH,
    HOLOSPHERE
}
