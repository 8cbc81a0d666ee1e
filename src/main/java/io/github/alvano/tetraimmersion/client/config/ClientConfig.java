/*
 * Builds the client config spec once, in the static initializer, and exposes each setting as a
 * public handle that other code reads at runtime. Keys fall into a projection section and a
 * forging section; each is opened with push and closed with pop before the next begins.
 * TetraImmersion registers SPEC as the CLIENT config, so the values come from the client TOML
 * file.
 */
package io.github.alvano.tetraimmersion.client.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue WORLD_PROJECTION;
    public static final ForgeConfigSpec.DoubleValue WORKBENCH_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue WORKBENCH_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue WORKBENCH_OFFSET_Z;
    public static final ForgeConfigSpec.DoubleValue HOLOSPHERE_OFFSET_X;
    public static final ForgeConfigSpec.DoubleValue HOLOSPHERE_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue HOLOSPHERE_OFFSET_Z;
    public static final ForgeConfigSpec.BooleanValue SHADER_SAFE;
    public static final ForgeConfigSpec.BooleanValue REDUCED_MOTION;
    public static final ForgeConfigSpec.BooleanValue HIGH_CONTRAST;
    public static final ForgeConfigSpec.BooleanValue PROCESS_EFFECTS;
    public static final ForgeConfigSpec.EnumValue<ParticleDensity> PARTICLE_DENSITY;
    public static final ForgeConfigSpec.DoubleValue BACKPLATE_OPACITY;
    public static final ForgeConfigSpec.DoubleValue PANEL_SCALE;
    public static final ForgeConfigSpec.DoubleValue HELD_PANEL_VERTICAL_LIFT;
    public static final ForgeConfigSpec.DoubleValue PROJECTION_RESOLUTION_SCALE;
    public static final ForgeConfigSpec.EnumValue<ProjectionRefreshMode> PROJECTION_REFRESH_MODE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push nests every following key under the projection table until the matching pop.
        builder.push("projection");
        WORLD_PROJECTION = builder
                .comment("Enable all Tetra Immersion world-space projection behavior. Disable to use the classic Tetra screen.")
                .define("worldProjection", true);
        // The six offset settings share a range of -4.0 to 4.0 blocks. Workbench and holosphere
        // get separate triples, so each projection type can be moved on its own.
        WORKBENCH_OFFSET_X = builder
                .comment("World-space X offset for workbench projections, in blocks.")
                .defineInRange("workbenchOffsetX", 0.0, -4.0, 4.0);
        WORKBENCH_OFFSET_Y = builder
                .comment("World-space Y offset for workbench projections, in blocks. Negative values move the panel down.")
                .defineInRange("workbenchOffsetY", -0.25, -4.0, 4.0);
        WORKBENCH_OFFSET_Z = builder
                .comment("World-space Z offset for workbench projections, in blocks.")
                .defineInRange("workbenchOffsetZ", 0.0, -4.0, 4.0);
        HOLOSPHERE_OFFSET_X = builder
                .comment("World-space X offset for holosphere projections, in blocks.")
                .defineInRange("holosphereOffsetX", 0.0, -4.0, 4.0);
        HOLOSPHERE_OFFSET_Y = builder
                .comment("World-space Y offset for holosphere projections, in blocks. Negative values move the panel down.")
                .defineInRange("holosphereOffsetY", -0.25, -4.0, 4.0);
        HOLOSPHERE_OFFSET_Z = builder
                .comment("World-space Z offset for holosphere projections, in blocks.")
                .defineInRange("holosphereOffsetZ", 0.0, -4.0, 4.0);
        SHADER_SAFE = builder
                .comment("Skip the optional world-space tool ghost while keeping the projected interface.")
                .define("shaderSafe", false);
        REDUCED_MOTION = builder
                .comment("Disable projection opening and process-fold motion.")
                .define("reducedMotion", false);
        HIGH_CONTRAST = builder
                .comment("Use a darker backplate and brighter borders.")
                .define("highContrast", false);
        // defineInRange takes default, minimum and maximum, so opacity defaults to 0.82 within
        // 0.50 to 0.98.
        BACKPLATE_OPACITY = builder
                .comment("Opacity of the local holographic readability backplate.")
                .defineInRange("backplateOpacity", 0.82, 0.50, 0.98);
        PANEL_SCALE = builder
                .comment("World-space size multiplier for projected Tetra panels.")
                .defineInRange("panelScale", 1.0, 0.70, 1.50);
        // The range goes below zero, so a negative value lowers the held panel instead of raising
        // it, down to -0.25.
        HELD_PANEL_VERTICAL_LIFT = builder
                .comment("Raises a held-holosphere panel above the first-person hand item.")
                .defineInRange("heldPanelVerticalLift", 0.22, -0.25, 0.75);
        // Since 1.0 is both the default and the maximum, this setting can only lower the
        // multiplier; 0.5 is its smallest value.
        PROJECTION_RESOLUTION_SCALE = builder
                .comment("Resolution multiplier for the cropped projection texture. 1.0 keeps native GUI sharpness.")
                .defineInRange("projectionResolutionScale", 1.0, 0.50, 1.0);
        PROJECTION_REFRESH_MODE = builder
                .comment("Framebuffer refresh policy. AUTO uses 60 Hz while active, 30 Hz while idle, and full rate while carrying or dragging.")
                .defineEnum("projectionRefreshMode", ProjectionRefreshMode.AUTO);
        // pop must come before the next push, or the forging keys would nest inside the projection
        // table.
        builder.pop();
        builder.push("forging");
        // PROCESS_EFFECTS and PARTICLE_DENSITY are declared with the other fields above but
        // defined last, in the forging section.
        PROCESS_EFFECTS = builder
                .comment("Play non-authoritative workbench sounds, particles, item motion, and panel folding.")
                .define("processEffects", true);
        PARTICLE_DENSITY = builder
                .comment("Particle density used by process profiles.")
                .defineEnum("particleDensity", ParticleDensity.FULL);
        builder.pop();
        // build comes after every define, so SPEC includes all seventeen keys.
        SPEC = builder.build();
    }

    /**
     * The private constructor keeps this a holder of static settings only.
     */
    private ClientConfig() {
    }
}
