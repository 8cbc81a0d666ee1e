/*
 * Runs client-side workbench process effects through three static maps keyed by dimension and
 * block position. PENDING_ACTIONS waits for a queued action to alter the bench, SCHEDULED holds
 * effects delayed behind the panel fold, and ACTIVE holds the running visuals read by
 * applyWorkbenchItemTransform and activeVisuals. Crafts enter through completePredictedCraft and
 * actions through queueAction, and both reach start, which picks a profile and either activates it
 * at once or schedules it. tick must run regularly to confirm pending actions, promote scheduled
 * effects and drop expired ones.
 */
package io.github.alvano.tetraimmersion.client.process;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;

public final class ProcessEffects {
    /**
     * How long a queued action may take to change the bench before it is dropped without an effect
     * (1.5 seconds).
     */
    private static final long ACTION_CONFIRMATION_NANOS = 1_500_000_000L;
    /**
     * LinkedHashMap keeps insertion order, so activeVisuals returns visuals in the order they were
     * added.
     */
    private static final Map<WorldCueKey, ActiveProcessVisual> ACTIVE = new LinkedHashMap<>();
    private static final Map<WorldCueKey, ScheduledProcess> SCHEDULED = new LinkedHashMap<>();
    private static final Map<WorldCueKey, PendingAction> PENDING_ACTIONS = new LinkedHashMap<>();

    private ProcessEffects() {}

    public static void completePredictedCraft(WorkbenchTile tile, ProcessAttempt attempt) {
        // Does nothing when effects are disabled, when capture returned null, or when the craft
        // left the bench unchanged.
        if (!ClientConfig.PROCESS_EFFECTS.get() || attempt == null || !attempt.changed(tile)) return;
        start(attempt.context());
    }

    public static void queueAction(WorkbenchTile tile, Player player, String actionKey) {
        if (!ClientConfig.PROCESS_EFFECTS.get()) return;
        ProcessAttempt attempt = ProcessAttempt.captureAction(tile, player, actionKey);
        if (attempt == null) return;
        WorldCueKey key = WorldCueKey.of(attempt.context());
        // A second action queued on the same bench replaces the earlier pending one and resets the
        // deadline.
        PENDING_ACTIONS.put(key, new PendingAction(tile, attempt, System.nanoTime() + ACTION_CONFIRMATION_NANOS));
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no client level in f_91073_, all three maps are emptied so they hold no tiles or
        // contexts from the level that was left.
        if (minecraft.f_91073_ == null) {
            ACTIVE.clear();
            SCHEDULED.clear();
            PENDING_ACTIONS.clear();
            return;
        }
        List<WorldCueKey> confirmed = new ArrayList<>();
        long now = System.nanoTime();
        // Keys are collected and removed after the loop rather than during iteration. A pending
        // action is dropped without an effect if its tile is m_58901_, has no level, is in another
        // dimension or has passed its deadline. Otherwise it starts once changed reports a
        // difference.
        PENDING_ACTIONS.forEach((key, pending) -> {
            WorkbenchTile tile = pending.tile();
            if (tile.m_58901_() || tile.m_58904_() == null
                    || !tile.m_58904_().m_46472_().equals(minecraft.f_91073_.m_46472_())
                    || now > pending.deadlineNanos()) {
                confirmed.add(key);
                return;
            }
            if (pending.attempt().changed(tile)) {
                start(pending.attempt().context());
                confirmed.add(key);
            }
        });
        confirmed.forEach(PENDING_ACTIONS::remove);

        List<WorldCueKey> started = new ArrayList<>();
        // A scheduled effect in another dimension is discarded. When its start time arrives, it
        // becomes active only if its duration has not already passed. For example, with a start at
        // t and a 520 ms duration, a tick at t+600 ms drops it with no sound or particles.
        SCHEDULED.forEach((key, scheduled) -> {
            if (!scheduled.context().dimension().equals(minecraft.f_91073_.m_46472_())) {
                started.add(key);
                return;
            }
            if (now < scheduled.effectStartsAtNanos()) return;
            long effectEndsAtNanos = scheduled.effectStartsAtNanos() + scheduled.profile().durationMs() * 1_000_000L;
            if (now < effectEndsAtNanos) {
                // The visual is dated from the scheduled start, so its progress matches the real
                // elapsed time even when the tick comes late.
                ACTIVE.put(key, new ActiveProcessVisual(scheduled.context(), scheduled.profile(), scheduled.effectStartsAtNanos()));
                playSoundAndParticles(scheduled.context(), scheduled.profile());
            }
            started.add(key);
        });
        started.forEach(SCHEDULED::remove);
        ACTIVE.entrySet().removeIf(entry -> entry.getValue().expired());
    }

    private static void start(ProcessContext context) {
        ProcessProfile profile = ProcessProfileManager.INSTANCE.select(context);
        WorldCueKey key = WorldCueKey.of(context);
        long startedAtNanos = System.nanoTime();
        // startFold returns a delay in milliseconds before the effect begins, and zero or less
        // means the effect starts now.
        int effectDelayMs = ProjectionManager.startFold(context.pos(), profile, startedAtNanos);
        long delayNanos = effectDelayMs * 1_000_000L;
        // Removing the entry first clears any visual already running on this bench, so a delayed
        // effect leaves the bench without a visual until its scheduled start.
        ACTIVE.remove(key);
        if (delayNanos <= 0L) {
            SCHEDULED.remove(key);
            ACTIVE.put(key, new ActiveProcessVisual(context, profile));
            playSoundAndParticles(context, profile);
        } else {
            SCHEDULED.put(key, new ScheduledProcess(context, profile, startedAtNanos + delayNanos));
        }
    }

    private static void playSoundAndParticles(ProcessContext context, ProcessProfile profile) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Sound and particles play only when the client level is in the context's dimension.
        if (minecraft.f_91073_ == null || !minecraft.f_91073_.m_46472_().equals(context.dimension())) return;
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(profile.soundId());
        // The sound is placed at the block's horizontal center, 1.05 above its base.
        if (sound != null) minecraft.f_91073_.m_7785_(context.pos().m_123341_() + 0.5D, context.pos().m_123342_() + 1.05D,
                context.pos().m_123343_() + 0.5D, sound, SoundSource.BLOCKS, profile.soundVolume(), profile.soundPitch(), false);

        int count = ClientConfig.PARTICLE_DENSITY.get().scale(profile.particleCount());
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(profile.particleId());
        // Particles are skipped when the type is unregistered, is not a SimpleParticleType, or the
        // density-scaled count is zero or less.
        if (!(type instanceof SimpleParticleType particle) || count <= 0) return;
        RandomSource random = minecraft.f_91073_.f_46441_;
        for (int i = 0; i < count; i++) {
            // Each particle spawns on a ring of radius 0.08 to 0.36 around the block center and
            // moves outward along the same angle while rising by 0.02 to 0.045.
            double angle = random.m_188500_() * Math.PI * 2D;
            double radius = 0.08D + random.m_188500_() * 0.28D;
            minecraft.f_91073_.m_7106_(particle,
                    context.pos().m_123341_() + 0.5D + Math.cos(angle) * radius,
                    context.pos().m_123342_() + 1.04D + random.m_188500_() * 0.16D,
                    context.pos().m_123343_() + 0.5D + Math.sin(angle) * radius,
                    Math.cos(angle) * 0.018D, 0.02D + random.m_188500_() * 0.025D, Math.sin(angle) * 0.018D);
        }
    }

    public static void applyWorkbenchItemTransform(WorkbenchTile tile, PoseStack poseStack) {
        if (tile.m_58904_() == null) return;
        // The lookup key is built from the tile's dimension and position, the same two values that
        // WorldCueKey.of takes from a context.
        ActiveProcessVisual visual = ACTIVE.get(new WorldCueKey(tile.m_58904_().m_46472_(), tile.m_58899_()));
        if (visual == null) return;
        // pulse is Mth.m_14031_ of pi times the progress, and it scales the profile's itemKick
        // offset and itemTiltDegrees rotation.
        float pulse = Mth.m_14031_((float) Math.PI * visual.progress());
        poseStack.m_85837_(0D, visual.profile().itemKick() * pulse, 0D);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(visual.profile().itemTiltDegrees() * pulse));
    }

    public static List<ActiveProcessVisual> activeVisuals() {
        return List.copyOf(ACTIVE.values());
    }

    /**
     * Prefers the tool stack captured from the player. Otherwise it builds one item from the
     * profile's toolItemId, or returns the empty stack when none is configured or registered.
     */
    public static ItemStack resolveToolStack(ActiveProcessVisual visual) {
        if (!visual.context().toolStack().m_41619_()) return visual.context().toolStack();
        if (visual.profile().toolItemId() == null) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(visual.profile().toolItemId());
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    public static void clear() {
        ACTIVE.clear();
        SCHEDULED.clear();
        PENDING_ACTIONS.clear();
    }

    private record PendingAction(WorkbenchTile tile, ProcessAttempt attempt, long deadlineNanos) {}

    private record ScheduledProcess(ProcessContext context, ProcessProfile profile, long effectStartsAtNanos) {}

    /**
     * Both constructors apply m_7949_ to pos, so keys built from a tile and keys built through of
     * go through the same conversion.
     */
    private record WorldCueKey(ResourceKey<Level> dimension, BlockPos pos) {
        private WorldCueKey {
            pos = pos.m_7949_();
        }

        private static WorldCueKey of(ProcessContext context) {
            return new WorldCueKey(context.dimension(), context.pos());
        }
    }
}
