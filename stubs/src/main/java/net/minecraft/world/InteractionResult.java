// Stand-in for Minecraft's InteractionResult: whether a use acted.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;

    /**
     * Lacks CONSUME_PARTIAL, which the game also counts as consuming the action.
     */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
