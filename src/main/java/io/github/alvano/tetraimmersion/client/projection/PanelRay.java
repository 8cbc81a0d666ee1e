/*
 * Pairs an origin with a direction; PanelViewSnapshot.ray supplies one for panel intersection.
 */
package io.github.alvano.tetraimmersion.client.projection;

import net.minecraft.world.phys.Vec3;

public record PanelRay(Vec3 origin, Vec3 direction) {
}
