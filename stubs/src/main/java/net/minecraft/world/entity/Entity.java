// Stand-in for Minecraft's Entity: position, previous-tick y, rotation, pose and sneaking.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public double f_19855_;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean shiftKeyDown;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Pose m_20089_() {
        return shiftKeyDown ? Pose.CROUCHING : Pose.STANDING;
    }

    /**
     * Fixed player values for every entity here; Minecraft derives eye height from each entity
     * type's dimensions for the pose.
     */
    public float m_20236_(Pose pose) {
        return pose == Pose.CROUCHING ? 1.27F : 1.62F;
    }

    public Vec3 getEyePosition() {
        return position.m_82520_(0.0, m_20236_(m_20089_()), 0.0);
    }

    public double m_20238_(Vec3 point) {
        return position.m_82557_(point);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Start of a tick: remembers where the entity was. */
    public void tick() {
        f_19855_ = position.f_82480_;
    }
}
