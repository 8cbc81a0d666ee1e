package example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.blocks.workbench.WorkbenchBlock;
import standin.fml.ModLauncher;

/** Starts the client with the mod, uses a Tetra workbench as a player would, and prints what came out. */
public final class WorkbenchExample {
    /**
     * Not instantiable; the whole example runs in main.
     */
    private WorkbenchExample() {
    }

    public static void main(String[] args) {
        // The mod is launched with "run" as its working directory.
        ModLauncher.launch(Path.of("run"));
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.joinLevel(Level.OVERWORLD);
        BlockPos workbench = new BlockPos(0, 64, 0);
        minecraft.f_91073_.setBlock(workbench, new WorkbenchBlock().defaultBlockState());

        // Two blocks south of the workbench's centre, looking at the middle of its top.
        minecraft.f_91074_.setPos(0.5, 64.0, -1.5);
        // Eye at 64.0 + 1.62 = 65.62, top at 65.0, 2.0 blocks away: atan2(0.62, 2.0) is about 17.2
        // degrees, a positive pitch looking down.
        float pitch = (float) Math.toDegrees(Math.atan2(1.62 - 1.0, 2.0));
        minecraft.f_91074_.setRot(0.0F, pitch);

        // A full press and release followed by a client tick, the same sequence TestGame.click
        // uses.
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS);
        minecraft.mouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE);
        minecraft.runTick();
        // The first frame renders the screen into the panel's texture after the world; the second draws the panel.
        minecraft.renderFrame(0.0F);
        minecraft.renderFrame(0.0F);

        // Prints "none" when no screen is open, which is what a world-space panel should leave.
        System.out.println("open screen: " + (minecraft.f_91080_ == null ? "none" : minecraft.f_91080_.getClass().getSimpleName()));
        System.out.println("panel: " + ProjectionManager.activeSession()
                .map(session -> "active at workbench " + session.source().blockPos().orElse(null))
                .orElse("none"));
        // Vertices are recorded relative to the camera, so adding its position gives world
        // coordinates.
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        // The panel's textured quad is taken to be the first upload in this vertex format.
        BufferUploader.draws().stream()
                .filter(draw -> draw.buffer().format() == DefaultVertexFormat.f_85819_)
                .findFirst()
                .ifPresentOrElse(draw -> {
                    System.out.println("panel drawn with corners:");
                    for (BufferBuilder.Vertex vertex : draw.buffer().vertices()) {
                        System.out.printf("  (%.3f, %.3f, %.3f)%n", camera.f_82479_ + vertex.givenX(),
                                camera.f_82480_ + vertex.givenY(), camera.f_82481_ + vertex.givenZ());
                    }
                }, () -> System.out.println("panel drawn: no"));
        // Exits explicitly once the output is printed, rather than returning from main.
        System.exit(0);
    }
}
