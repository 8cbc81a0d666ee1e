// Stand-in for Tetra's ScrollItem: a schematic scroll.
package se.mickelus.tetra.blocks.scroll;

import net.minecraft.world.item.Item;

public class ScrollItem extends Item {
    public ScrollItem() {
        super(64, "Scroll");
    }
}
