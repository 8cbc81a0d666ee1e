/*
 * An immutable pair of double coordinates, mapped by PanelTransform and PanelInputMapper.
 */
package io.github.alvano.tetraimmersion.client.projection;

public record GuiPoint(double x, double y) {
}
