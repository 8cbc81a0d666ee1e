// Stand-in for Minecraft's Font: metrics of 6 pixels a character and 9 a line; keeps the text it was asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int f_92714_ = 9;
    private final List<DrawnText> drawn = new ArrayList<>();

    public int width(String text) {
        return text.length() * 6;
    }

    public int m_92724_(FormattedCharSequence text) {
        return width(text.text());
    }

    /** Wraps the text into lines no wider than maxWidth, breaking at spaces where it can. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) cut = perLine;
                lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }

    public int draw(String text, float x, float y, int color, boolean shadow) {
        drawn.add(new DrawnText(text, x, y, color, shadow));
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public List<DrawnText> drawn() {
        return List.copyOf(drawn);
    }

    public void clearDrawn() {
        drawn.clear();
    }

    public record DrawnText(String text, float x, float y, int color, boolean shadow) {
    }
}
