// Stand-in for Minecraft's LocalPlayer: the client's player; sneaks while the sneak key is down, swings its hands, shows action-bar messages.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private Component actionBarMessage;
    private int swings;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level);
        this.minecraft = minecraft;
    }

    @Override
    public void tick() {
        super.tick();
        setShiftKeyDown(minecraft.f_91066_.f_92090_.m_90857_());
    }

    /** Closes the open menu and the screen with it. */
    public void m_6915_() {
        closeContainer();
        minecraft.m_91152_(null);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) actionBarMessage = message;
    }

    public Component actionBarMessage() {
        return actionBarMessage;
    }

    public void swing(InteractionHand hand) {
        swings++;
    }

    public int swings() {
        return swings;
    }
}
