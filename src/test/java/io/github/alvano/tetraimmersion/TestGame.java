package io.github.alvano.tetraimmersion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

import standin.fml.LoadedMod;
import standin.fml.ModLauncher;

/** Starts the stand-in client with the mod as Forge would, and plays the player's part in tests. */
public final class TestGame {
    public static final Path CONFIG = Path.of("config", TetraImmersion.MOD_ID + "-client.toml");

    private TestGame() {
    }

    /** The launched client in a fresh level, with the default config. */
    public static Minecraft start() {
        try {
            Files.deleteIfExists(CONFIG);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        LoadedMod mod = ModLauncher.launch(Path.of("."));
        mod.reloadConfigs();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.leaveLevel();
        minecraft.joinLevel(Level.OVERWORLD);
        minecraft.particleEngine().clearParticles();
        minecraft.m_91106_().clearPlayed();
        return minecraft;
    }

    /** Replaces a setting in the config file and reloads it. */
    public static void configure(String key, String value) {
        try {
            String text = Files.readString(CONFIG).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value);
            Files.writeString(CONFIG, text);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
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
        Vec3 delta = target.m_82546_(player.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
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

    /** A tick and two frames: the panel's texture is drawn after the world, so the second frame shows it. */
    public static void settle() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.runTick();
        minecraft.renderFrame(0.0F);
        minecraft.renderFrame(0.0F);
    }
}
