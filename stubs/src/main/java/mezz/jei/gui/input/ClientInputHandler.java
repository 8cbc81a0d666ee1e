// Stand-in for JEI's ClientInputHandler: takes the screen input aimed at JEI's ingredient overlay (the strip at the screen's
// right edge, with its search field at the bottom) and the characters and keys typed while the search field is focused.
package mezz.jei.gui.input;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class ClientInputHandler {
    public static final int OVERLAY_WIDTH = 80;
    private static final int SEARCH_HEIGHT = 20;

    private final StringBuilder searchText = new StringBuilder();
    private boolean searchFocused;
    private int page;

    public static boolean isOverOverlay(Screen screen, double mouseX, double mouseY) {
        return mouseX >= screen.f_96543_ - OVERLAY_WIDTH && mouseX < screen.f_96543_ && mouseY >= 0 && mouseY < screen.f_96544_;
    }

    public boolean onGuiMouseClicked(Screen screen, double mouseX, double mouseY, int button) {
        searchFocused = isOverOverlay(screen, mouseX, mouseY) && mouseY >= screen.f_96544_ - SEARCH_HEIGHT;
        return isOverOverlay(screen, mouseX, mouseY);
    }

    public boolean onGuiMouseReleased(Screen screen, double mouseX, double mouseY, int button) {
        return isOverOverlay(screen, mouseX, mouseY);
    }

    public boolean onGuiMouseScroll(Screen screen, double mouseX, double mouseY, double delta) {
        if (!isOverOverlay(screen, mouseX, mouseY)) return false;
        page = Math.max(0, page - (int) Math.signum(delta));
        return true;
    }

    /** Keys edit the focused search text (backspace deletes, escape leaves it). */
    public boolean onKeyboardKeyPressedPre(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (!searchFocused) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && searchText.length() > 0) searchText.setLength(searchText.length() - 1);
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) searchFocused = false;
        return true;
    }

    /** F focuses the search field when the screen did not use the key. */
    public boolean onKeyboardKeyPressedPost(Screen screen, int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_F || searchFocused) return false;
        searchFocused = true;
        return true;
    }

    public boolean onKeyboardCharTypedPre(Screen screen, char codePoint, int modifiers) {
        if (!searchFocused) return false;
        searchText.append(codePoint);
        return true;
    }

    /** A character the screen did not use goes into the focused search text. */
    public void onKeyboardCharTypedPost(Screen screen, char codePoint, int modifiers) {
        if (searchFocused) searchText.append(codePoint);
    }

    public String searchText() {
        return searchText.toString();
    }

    public int page() {
        return page;
    }
}
