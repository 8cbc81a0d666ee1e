package io.github.alvano.tetraimmersion;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import io.github.alvano.tetraimmersion.client.projection.GuiBounds;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.WorkbenchBlock;
import standin.fml.LoadedMod;
import standin.fml.ModLauncher;

/** Starts the stand-in client with the mod as Forge would, and plays the player's part in tests. */
public final class TestGame {
    /**
     * Resolved against the working directory the mod is launched from.
     */
    public static final Path CONFIG = Path.of("config", TetraImmersion.MOD_ID + "-client.toml");

    private TestGame() {
    }

    /** The launched client in a fresh level, with the default config. */
    public static Minecraft start() {
        try {
            // Deleting the file makes the launch write every default afresh.
            Files.deleteIfExists(CONFIG);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        LoadedMod mod = ModLauncher.launch(Path.of("."));
        // Reloads so the in-memory values match the file just written.
        mod.reloadConfigs();
        Minecraft minecraft = Minecraft.m_91087_();
        // Leaving first gives a fresh level even when a previous test left one joined.
        minecraft.leaveLevel();
        minecraft.joinLevel(Level.OVERWORLD);
        // Clears particles and played sounds so output from earlier tests can't satisfy an
        // assertion.
        minecraft.particleEngine().clearParticles();
        minecraft.m_91106_().clearPlayed();
        return minecraft;
    }

    /** Replaces a setting in the config file and reloads it. */
    public static void configure(String key, String value) {
        try {
            // Multiline mode replaces everything after "key = " to the end of that line only.
            // Comment lines start with # and are not touched. The value is written as given, so
            // strings need their quotes, for example "\"LOTS\"".
            String text = Files.readString(CONFIG).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value);
            Files.writeString(CONFIG, text);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // The values change only after this reload, not when the file is written.
        ModLauncher.reloadConfigs();
    }

    public static BlockPos place(Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        Minecraft.m_91087_().f_91073_.setBlock(pos, block.defaultBlockState());
        return pos;
    }

    /** Stands the player with its feet at (x, y, z) looking at the target. */
    public static void standAndLook(double x, double y, double z, Vec3 target) {
        var player = Minecraft.m_91087_().f_91074_;
        player.setPos(x, y, z);
        // The eye position is read after setPos, so it is measured from the new feet.
        Vec3 delta = target.m_82546_(player.getEyePosition());
        // Yaw 0 faces +z. For a target at -x (dx = -1, dz = 0) this gives atan2(1, 0) = 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        // A target above the eye gives a negative pitch. useWorkbench's target 0.62 below and 2.0
        // away gives about 17.2.
        float pitch = (float) Math.toDegrees(-Math.atan2(delta.f_82480_, Math.hypot(delta.f_82479_, delta.f_82481_)));
        player.setRot(yaw, pitch);
    }

    /** Presses and releases a mouse button, then runs a client tick. */
    public static void click(int button) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.mouseButton(button, GLFW.GLFW_PRESS);
        minecraft.mouseButton(button, GLFW.GLFW_RELEASE);
        minecraft.runTick();
    }

    /** Places a workbench at (0, 64, 0), stands the player two blocks north of it looking at its top and uses it. */
    public static void useWorkbench() {
        place(new WorkbenchBlock(), 0, 64, 0);
        standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 65.0, 0.5));
        click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        settle();
    }

    /** The world corners of the panel's textured quad in the last frame (left-bottom, right-bottom, right-top, left-top). */
    public static List<Vec3> panelCorners() {
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        return BufferUploader.draws().stream()
                .filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85819_)
                .findFirst().orElseThrow(() -> new AssertionError("no panel was drawn"))
                .buffer().vertices().stream()
                .map(vertex -> camera.m_82520_(vertex.givenX(), vertex.givenY(), vertex.givenZ()))
                .toList();
    }

    /** The world point of a GUI point of the workbench panel drawn in the last frame. */
    public static Vec3 panelPoint(double guiX, double guiY) {
        Minecraft minecraft = Minecraft.m_91087_();
        var screen = (AbstractContainerScreen<?>) ProjectionManager.activeSession().orElseThrow().controller();
        // The captured area is the container's bounds padded by 32, limited to the scaled window,
        // so u and v are fractions of that padded rectangle.
        GuiBounds capture = new GuiBounds(screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(), screen.getYSize())
                .padded(32, minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
        List<Vec3> corners = panelCorners();
        double u = (guiX - capture.left()) / capture.width();
        double v = (guiY - capture.top()) / capture.height();
        // Index 3 is left-top, 2 right-top and 0 left-bottom. The point moves u along the top
        // edge, then v down the left edge. For example, u = 0.5 and v = 0 gives the middle of the
        // top edge.
        Vec3 alongTop = corners.get(3).m_82549_(corners.get(2).m_82546_(corners.get(3)).m_82490_(u));
        return alongTop.m_82549_(corners.get(0).m_82546_(corners.get(3)).m_82490_(v));
    }

    /** Turns the player to look at a GUI point of the workbench panel drawn in the last frame. */
    public static void lookAtGui(double guiX, double guiY) {
        Vec3 feet = Minecraft.m_91087_().f_91074_.position();
        // Only turns the player; the feet stay where they are.
        standAndLook(feet.f_82479_, feet.f_82480_, feet.f_82481_, panelPoint(guiX, guiY));
    }

    /** Moves the free cursor over a GUI point of the workbench panel, as the last frame showed it. */
    public static void moveCursorToGui(double guiX, double guiY) {
        // The cursor lands where the point appears in the window, as the last frame's camera saw
        // it.
        double[] window = windowPoint(panelPoint(guiX, guiY));
        Minecraft.m_91087_().mouseMove(window[0], window[1]);
    }

    /** Where a world point shows in the window, in window pixels (x, y), as the camera last looked. */
    public static double[] windowPoint(Vec3 world) {
        Minecraft minecraft = Minecraft.m_91087_();
        var camera = minecraft.f_91063_.m_109153_();
        Vec3 relative = world.m_82546_(camera.m_90583_());
        // Rebuilds the view from the camera's pitch and yaw + 180, then applies the projection
        // matrix to the camera-relative point.
        Vector4f clip = new Matrix4f(RenderSystem.getProjectionMatrix())
                .rotateX((float) Math.toRadians(camera.m_90589_()))
                .rotateY((float) Math.toRadians(camera.m_90590_() + 180.0F))
                .transform(new Vector4f((float) relative.f_82479_, (float) relative.f_82480_, (float) relative.f_82481_, 1.0F));
        // Maps clip space from -1..1 to window pixels. y is flipped because window y grows
        // downward, so the clip origin lands at (width / 2, height / 2).
        return new double[] {(clip.x / clip.w + 1.0) / 2.0 * minecraft.m_91268_().m_85443_(),
                (1.0 - clip.y / clip.w) / 2.0 * minecraft.m_91268_().m_85444_()};
    }

    /** A tick and two frames: the panel's texture is drawn after the world, so the second frame shows it. */
    public static void settle() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The tick runs before the frames so the frames show its results.
        minecraft.runTick();
        minecraft.renderFrame(0.0F);
        minecraft.renderFrame(0.0F);
    }
}
