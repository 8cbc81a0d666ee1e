/*
 * Describes one configurable process effect: which contexts it matches, its sound and particles,
 * the timing of the effect and the panel animation, and the item and tool motion. fromJson reads
 * every field with defaults and lower bounds, and fallback builds a profile with no match
 * criteria. matchScore returns -1 when a criterion conflicts with a context, and otherwise a
 * weight summed over the criteria that are set.
 */
package io.github.alvano.tetraimmersion.client.process;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public record ProcessProfile(ResourceLocation id, String schematicMatch, OperationType operationMatch, String toolActionMatch,
        ResourceLocation soundId, float soundVolume, float soundPitch, ResourceLocation particleId, int particleCount,
        int durationMs, int panelFoldPixels, int panelMoveMs, int panelSettleMs, int panelHoldMs, int panelReturnMs,
        float itemKick, float itemTiltDegrees, float toolArcDegrees, ResourceLocation toolItemId) {
    public static ProcessProfile fromJson(ResourceLocation id, JsonObject json) {
        // With no match object every criterion is null, so the profile fits any context with a
        // score of 0.
        JsonObject match = GsonHelper.m_13841_(json, "match", new JsonObject());
        String schematic = getNullableString(match, "schematic");
        String operationName = getNullableString(match, "operation");
        // The name is uppercased before OperationType.valueOf, which throws
        // IllegalArgumentException for an unknown name.
        OperationType operation = operationName == null ? null : OperationType.valueOf(operationName.toUpperCase(Locale.ROOT));
        String toolAction = getNullableString(match, "tool_action");
        // The tool action is lowercased because matchScore compares it against the context value
        // lowercased the same way.
        if (toolAction != null) toolAction = toolAction.toLowerCase(Locale.ROOT);
        return new ProcessProfile(id, schematic, operation, toolAction,
                parseId(GsonHelper.m_13851_(json, "sound", "minecraft:block.smithing_table.use")),
                GsonHelper.m_13820_(json, "sound_volume", 0.55F),
                GsonHelper.m_13820_(json, "sound_pitch", 1F),
                parseId(GsonHelper.m_13851_(json, "particle", "minecraft:electric_spark")),
                Math.max(0, GsonHelper.m_13824_(json, "particle_count", 8)),
                Math.max(120, GsonHelper.m_13824_(json, "duration_ms", 520)),
                Math.max(0, GsonHelper.m_13824_(json, "panel_fold_px", 216)),
                Math.max(80, GsonHelper.m_13824_(json, "panel_move_ms", 420)),
                Math.max(0, GsonHelper.m_13824_(json, "panel_settle_ms", 150)),
                Math.max(0, GsonHelper.m_13824_(json, "panel_hold_ms", 520)),
                Math.max(80, GsonHelper.m_13824_(json, "panel_return_ms", 480)),
                Math.max(0F, GsonHelper.m_13820_(json, "item_kick", 0.055F)),
                GsonHelper.m_13820_(json, "item_tilt_degrees", 6F),
                Math.max(0F, GsonHelper.m_13820_(json, "tool_arc_degrees", 0F)),
                parseNullableId(getNullableString(json, "tool_item")));
    }

    /**
     * Uses the same sound and particle as the JSON defaults, with 7 particles, a 480 ms duration,
     * a kick of 0.045 and a tilt of 4.
     */
    public static ProcessProfile fallback() {
        return new ProcessProfile(new ResourceLocation("tetra_immersion", "fallback"), null, null, null,
                new ResourceLocation("minecraft", "block.smithing_table.use"), 0.5F, 1F,
                new ResourceLocation("minecraft", "electric_spark"), 7, 480, 216, 420, 150, 520, 480, 0.045F, 4F, 0F, null);
    }

    /**
     * The panel stays still through the settle, the effect duration and the hold. With the JSON
     * defaults that is 150 + 520 + 520 = 1190 ms.
     */
    public int panelStationaryMs() {
        return panelSettleMs + durationMs + panelHoldMs;
    }

    /** Delay from the start of the panel move until the process effect begins. */
    public int panelEffectDelayMs() {
        // With the JSON defaults this is 420 + 150 = 570 ms.
        return panelMoveMs + panelSettleMs;
    }

    /**
     * Weights are added up: 400 for the schematic, 300 for the operation and 200 for the tool
     * action. For example, a profile needing operation HAMMER and tool hammer scores 500 against a
     * craft classified HAMMER with the hammer tool.
     */
    public int matchScore(ProcessContext context) {
        int score = 0;
        if (schematicMatch != null) {
            if (!schematicMatch.equals(context.schematicKey())) return -1;
            score += 400;
        }
        if (operationMatch != null) {
            if (operationMatch != context.operation()) return -1;
            score += 300;
        }
        if (toolActionMatch != null) {
            // A required tool action fails whenever the context has no tool action.
            if (context.toolAction() == null || !toolActionMatch.equals(context.toolAction().toLowerCase(Locale.ROOT))) {
                return -1;
            }
            score += 200;
        }
        return score;
    }

    private static String getNullableString(JsonObject json, String key) {
        // An absent key and a JSON null both give null.
        return json.has(key) && !json.get(key).isJsonNull() ? GsonHelper.m_13906_(json, key) : null;
    }

    private static ResourceLocation parseId(String value) {
        ResourceLocation id = ResourceLocation.m_135820_(value);
        // A null result from m_135820_ becomes an IllegalArgumentException that names the input.
        if (id == null) throw new IllegalArgumentException("Invalid resource location: " + value);
        return id;
    }

    private static ResourceLocation parseNullableId(String value) {
        return value == null ? null : parseId(value);
    }
}
