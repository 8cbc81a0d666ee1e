// Stand-in for Minecraft's NarratableEntry: a widget the narrator reads.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
