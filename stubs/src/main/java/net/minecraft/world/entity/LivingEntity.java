// Stand-in for Minecraft's LivingEntity: hands and main arm.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected LivingEntity(Level level) {
        super(level);
    }

    public abstract ItemStack m_21120_(InteractionHand hand);

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    /**
     * Always RIGHT, with no setter; in Minecraft a player's main arm follows their setting.
     */
    public HumanoidArm m_5737_() {
        return mainArm;
    }
}
