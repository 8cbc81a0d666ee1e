// Stand-in for Minecraft's client: one window, options, mouse, camera, screen and (once joined) a level, a player and a game mode;
// its entry points run a client tick, a frame and the player's input, posting Forge's events in the game's order.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().contains("mac");
    private static final double REACH = 4.5;
    private static Minecraft instance;

    private final Window window = new Window(854, 480, 2.0);
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public MultiPlayerGameMode f_91072_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public HitResult f_91077_;
    public Screen f_91080_;
    private final SoundManager soundManager = new SoundManager();
    private final ParticleEngine particleEngine = new ParticleEngine();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderTarget mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new BufferBuilder(256));
    private final boolean[] mouseButtonsDown = new boolean[8];

    protected Minecraft() {
    }

    /**
     * Creates the client on the first call here; Minecraft's returns the one made at startup.
     */
    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window m_91268_() {
        return window;
    }

    /** The loading overlay: it shows only while the game loads its resources, which is over before a level is joined. */
    public Overlay m_91265_() {
        // Always null here; Minecraft's returns its current overlay, which a resource reload also
        // sets.
        return null;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public ParticleEngine particleEngine() {
        return particleEngine;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** A single-player game (not open to LAN): pausing pauses sound too. */
    public boolean m_257720_() {
        return f_91073_ != null;
    }

    /** Joins a new level of the given dimension with a player standing at its origin. */
    public ClientLevel joinLevel(net.minecraft.resources.ResourceKey<Level> dimension) {
        f_91073_ = new ClientLevel(this, dimension);
        f_91074_ = new LocalPlayer(this, f_91073_);
        f_91072_ = new MultiPlayerGameMode(this);
        f_91067_.m_91601_();
        return f_91073_;
    }

    /** Leaves the level: it is unloaded and nothing is left of it. */
    public void leaveLevel() {
        ClientLevel level = f_91073_;
        m_91152_(null);
        if (level != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        f_91073_ = null;
        f_91074_ = null;
        f_91072_ = null;
        f_91077_ = null;
    }

    public void m_91152_(Screen next) {
        // A null screen leaves none open; Minecraft's opens the title screen without a level and
        // the death screen for a dead player.
        if (next != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, next);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            next = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && next != old) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.m_7861_();
        }
        f_91080_ = next;
        if (next != null) {
            f_91067_.m_91602_();
            KeyMapping.m_90847_();
            next.init(this, window.m_85445_(), window.m_85446_());
        } else {
            soundManager.m_120407_();
            f_91067_.m_91601_();
        }
    }

    /** The player resizes the window: the main target takes the new size and an open screen is initialised again at the new GUI size. */
    public void resizeWindow(int width, int height) {
        window.setWindowed(width, height);
        mainRenderTarget.m_83941_(window.m_85441_(), window.m_85442_(), f_91002_);
        if (f_91080_ != null) f_91080_.m_6574_(this, window.m_85445_(), window.m_85446_());
    }

    /** ESC in game: the pause screen; a single-player game pauses its sound as well. */
    public void pauseGame() {
        if (f_91080_ != null) return;
        boolean pauseSound = m_257720_();
        m_91152_(new PauseScreen());
        if (pauseSound) soundManager.pause();
    }

    // ---- one client tick ----

    public void runTick() {
        // Only the screen and the player tick here; Minecraft's tick also runs the level, its
        // entities, particles and sounds.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null && f_91073_ != null) {
            f_91074_.tick();
            pick();
            if (f_91080_ == null) handleKeybinds();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private void handleKeybinds() {
        while (f_91066_.f_92096_.consumeClick()) startAttack();
        while (f_91066_.f_92095_.consumeClick()) startUseItem();
        while (f_91066_.f_92097_.consumeClick()) pickBlock();
    }

    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        // Only block hits act here; Minecraft's also attacks a looked-at entity and sets a miss
        // cooldown when nothing is hit.
        if (!MinecraftForge.EVENT_BUS.post(event) && f_91077_ instanceof BlockHitResult hit) {
            f_91072_.startDestroyBlock(hit.m_82425_());
        }
        if (event.shouldSwingHand()) f_91074_.swing(InteractionHand.MAIN_HAND);
    }

    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) f_91074_.swing(hand);
                return;
            }
            if (f_91077_ instanceof BlockHitResult hit) {
                InteractionResult result = f_91072_.m_233732_(f_91074_, hand, hit);
                if (result.consumesAction()) {
                    // Swings follow the event alone; Minecraft's also needs the result to ask for
                    // one.
                    if (event.shouldSwingHand()) f_91074_.swing(hand);
                    return;
                }
            }
            if (!f_91074_.m_21120_(hand).m_41619_() && f_91072_.useItem(f_91074_, hand).consumesAction()) {
                if (event.shouldSwingHand()) f_91074_.swing(hand);
                return;
            }
        }
    }

    private void pickBlock() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(2, f_91066_.f_92097_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event) || !(f_91077_ instanceof BlockHitResult hit)) return;
        var item = f_91073_.m_8055_(hit.m_82425_()).m_60734_().asItem();
        Inventory inventory = f_91074_.m_150109_();
        // The last matching slot wins, so with the item in slots 2 and 5, slot 5 is selected;
        // Minecraft's takes the first and swaps it into the hotbar when needed.
        for (int slot = 0; slot < Inventory.m_36059_(); slot++) {
            if (!inventory.getItem(slot).m_41619_() && inventory.getItem(slot).m_41720_() == item) inventory.f_35977_ = slot;
        }
    }

    /** The block the camera looks at within reach, or null. */
    public void pick() {
        f_91077_ = null;
        if (f_91074_ == null || f_91073_ == null) return;
        Vec3 eye = f_91074_.getEyePosition();
        Vec3 direction = Vec3.m_82498_(f_91074_.getXRot(), f_91074_.getYRot());
        BlockPos previous = BlockPos.containing(eye.f_82479_, eye.f_82480_, eye.f_82481_);
        // Steps of 0.005 blocks out to REACH; Minecraft's clips exactly against block shapes, also
        // picks entities, and gives a miss result instead of null.
        for (double distance = 0.0; distance <= REACH; distance += 0.005) {
            Vec3 point = eye.m_82549_(direction.m_82490_(distance));
            BlockPos pos = BlockPos.containing(point.f_82479_, point.f_82480_, point.f_82481_);
            if (!f_91073_.m_8055_(pos).m_60734_().isAir()) {
                Direction face = Direction.fromStep(Integer.signum(previous.m_123341_() - pos.m_123341_()),
                        Integer.signum(previous.m_123342_() - pos.m_123342_()), Integer.signum(previous.m_123343_() - pos.m_123343_()));
                f_91077_ = new BlockHitResult(point, face, pos, distance == 0.0);
                return;
            }
            previous = pos;
        }
    }

    // ---- one frame ----

    public void renderFrame(float partialTick) {
        BufferUploader.clearDraws();
        itemRenderer.clearRendered();
        f_91062_.clearDrawn();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        if (f_91073_ != null && f_91074_ != null) {
            pick();
            Camera camera = f_91063_.m_109153_();
            camera.setup(f_91074_, !f_91066_.m_92176_().m_90612_());
            // The field of view is the bare option, without Minecraft's sprint or effect changes,
            // and the far plane is fixed rather than set by render distance.
            Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(f_91066_.m_231837_().m_231551_()),
                    (float) window.m_85441_() / window.m_85442_(), 0.05F, 256.0F);
            RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
            RenderSystem.getModelViewMatrix().identity();
            PoseStack poseStack = new PoseStack();
            poseStack.m_252781_(Axis.XP.m_252977_(camera.m_90589_()));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
                if (stage == RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) renderBlockEntities(poseStack, camera.m_90583_(), partialTick);
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, projection, partialTick, camera));
            }
            GuiGraphics hud = new GuiGraphics(this, bufferSource);
            // Only the Post event is sent; Minecraft's with Forge posts RenderGuiEvent.Pre first.
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud, partialTick));
            hud.m_280262_();
        }
        if (f_91080_ != null) {
            GuiGraphics graphics = new GuiGraphics(this, bufferSource);
            int mouseX = (int) guiX(f_91067_.m_91589_());
            int mouseY = (int) guiY(f_91067_.m_91594_());
            // No ScreenEvent.Render.Pre is posted, so nothing can cancel the screen's render.
            f_91080_.m_280264_(graphics, mouseX, mouseY, partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(f_91080_, graphics, mouseX, mouseY));
            graphics.m_280262_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    /** Each block entity with a renderer is drawn with the pose stack moved to its block, relative to the camera. */
    private void renderBlockEntities(PoseStack poseStack, Vec3 camera, float partialTick) {
        for (BlockEntity blockEntity : f_91073_.blockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = BlockEntityRenderers.get(blockEntity);
            if (renderer == null) continue;
            BlockPos pos = blockEntity.m_58899_();
            poseStack.m_85836_();
            poseStack.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
            renderer.render(blockEntity, partialTick, poseStack, bufferSource, LevelRenderer.m_109541_(f_91073_, pos), OverlayTexture.f_118083_);
            poseStack.m_85849_();
        }
        bufferSource.m_109911_();
    }

    // ---- input ----

    public void mouseButton(int button, int action) {
        if (button < mouseButtonsDown.length) mouseButtonsDown[button] = action == GLFW.GLFW_PRESS;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0))) return;
        Screen screen = f_91080_;
        if (screen == null) {
            KeyMapping.set(InputConstants.Type.MOUSE, button, action == GLFW.GLFW_PRESS);
            if (action == GLFW.GLFW_PRESS) KeyMapping.click(InputConstants.Type.MOUSE, button);
        } else {
            double x = guiX(f_91067_.m_91589_());
            double y = guiY(f_91067_.m_91594_());
            if (action == GLFW.GLFW_PRESS) {
                if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button))) {
                    boolean handled = screen.m_6375_(x, y, button);
                    MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(screen, x, y, button, handled));
                }
            } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, x, y, button))) {
                boolean handled = screen.m_6348_(x, y, button);
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(screen, x, y, button, handled));
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(button, action, 0));
    }

    public void mouseMove(double x, double y) {
        double dragX = guiX(x) - guiX(f_91067_.m_91589_());
        double dragY = guiY(y) - guiY(f_91067_.m_91594_());
        f_91067_.setPosition(x, y);
        Screen screen = f_91080_;
        if (screen == null) return;
        // The lowest-numbered held button drags here, where Minecraft's uses the one pressed last;
        // with buttons 0 and 1 held, 0 is reported.
        for (int button = 0; button < mouseButtonsDown.length; button++) {
            if (!mouseButtonsDown[button]) continue;
            ScreenEvent.MouseDragged.Pre pre = new ScreenEvent.MouseDragged.Pre(screen, guiX(x), guiY(y), button, dragX, dragY);
            if (!MinecraftForge.EVENT_BUS.post(pre) && !screen.m_7979_(guiX(x), guiY(y), button, dragX, dragY)) {
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Post(screen, guiX(x), guiY(y), button, dragX, dragY));
            }
            return;
        }
    }

    public void scroll(double delta) {
        Screen screen = f_91080_;
        double x = guiX(f_91067_.m_91589_());
        double y = guiY(f_91067_.m_91594_());
        if (screen == null) {
            if (f_91074_ != null && !MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, x, y))) {
                Inventory inventory = f_91074_.m_150109_();
                inventory.f_35977_ = Math.floorMod(inventory.f_35977_ - (int) Math.signum(delta), Inventory.m_36059_());
            }
        } else if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, x, y, delta)) && !screen.m_6050_(x, y, delta)) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Post(screen, x, y, delta));
        }
    }

    /**
     * The scan code and modifiers are always 0, and no InputEvent.Key is posted.
     */
    public void keyPress(int keyCode) {
        Screen screen = f_91080_;
        if (screen != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, 0)) && !screen.keyPressed(keyCode, 0, 0)) {
                MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Post(screen, keyCode, 0, 0));
            }
        } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            pauseGame();
        } else {
            KeyMapping.set(InputConstants.Type.KEYSYM, keyCode, true);
            KeyMapping.click(InputConstants.Type.KEYSYM, keyCode);
        }
    }

    public void charTyped(char codePoint) {
        Screen screen = f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, codePoint, 0))
                && !screen.charTyped(codePoint, 0)) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Post(screen, codePoint, 0));
        }
    }

    public void keyRelease(int keyCode) {
        // Only the mappings hear the release here; Minecraft's also passes it to an open screen.
        KeyMapping.set(InputConstants.Type.KEYSYM, keyCode, false);
    }

    private double guiX(double windowX) {
        return windowX * window.m_85445_() / window.m_85443_();
    }

    private double guiY(double windowY) {
        return windowY * window.m_85446_() / window.m_85444_();
    }
}
