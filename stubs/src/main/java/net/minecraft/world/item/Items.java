// Stand-in for Minecraft's Items: the vanilla items the stand-ins use (registered in ForgeRegistries.ITEMS).
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(64);
    public static final Item IRON_INGOT = new Item(64);
    public static final Item STICK = new Item(64);

    private Items() {
    }
}
