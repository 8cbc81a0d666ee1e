// Stand-in for Tetra's TetraToolActions: the tool actions Tetra adds.
package se.mickelus.tetra;

import net.minecraftforge.common.ToolAction;

public final class TetraToolActions {
    public static final ToolAction hammer = ToolAction.get("hammer_dig");
    public static final ToolAction cut = ToolAction.get("cut");
    public static final ToolAction pry = ToolAction.get("pry");
    public static final ToolAction dowse = ToolAction.get("dowse");

    private TetraToolActions() {
    }
}
