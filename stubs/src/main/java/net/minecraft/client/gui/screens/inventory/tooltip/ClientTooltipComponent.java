// Stand-in for Minecraft's ClientTooltipComponent: one laid-out tooltip line.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/**
 * Lacks renderImage; renderText draws through GuiGraphics, where Minecraft's takes a matrix and
 * buffer source.
 */
public interface ClientTooltipComponent {
    int m_142069_(Font font);

    int m_142103_();

    void renderText(Font font, int x, int y, GuiGraphics graphics);

    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTooltipComponent() {
            @Override
            public int m_142069_(Font font) {
                return font.m_92724_(text);
            }

            @Override
            public int m_142103_() {
                return 10;
            }

            @Override
            public void renderText(Font font, int x, int y, GuiGraphics graphics) {
                graphics.m_280649_(font, text, x, y, -1, true);
            }
        };
    }
}
