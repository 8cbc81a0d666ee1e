// Stand-in for Minecraft's Camera: at the entity's eyes, with its pitch and yaw.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;

    public void setup(Entity entity, boolean detached) {
        this.entity = entity;
        this.detached = detached;
        // Detached, it still sits at the eyes; Minecraft's moves it back.
        this.position = entity.getEyePosition();
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
    }

    public Vec3 m_90583_() {
        return position;
    }

    public float m_90589_() {
        return xRot;
    }

    public float m_90590_() {
        return yRot;
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90594_() {
        return detached;
    }
}
