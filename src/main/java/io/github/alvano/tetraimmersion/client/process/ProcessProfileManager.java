/*
 * Loads process profiles from the JSON resources under tetra_immersion/process_profiles on each
 * resource reload, and picks the best match for a ProcessContext. apply parses every resource,
 * logs and skips failures, orders the rest by id and publishes them as one immutable list. select
 * scans that list for the highest score. The list is never empty, because both its initial value
 * and apply fall back to ProcessProfile.fallback().
 */
package io.github.alvano.tetraimmersion.client.process;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import io.github.alvano.tetraimmersion.TetraImmersion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ProcessProfileManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static final ProcessProfileManager INSTANCE = new ProcessProfileManager();

    /**
     * The field is volatile so that a list published by apply is seen whole by threads calling
     * select.
     */
    private volatile List<ProcessProfile> profiles = List.of(ProcessProfile.fallback());

    private ProcessProfileManager() {
        super(GSON, "tetra_immersion/process_profiles");
    }

    @Override
    protected void apply(final Map<ResourceLocation, JsonElement> resources,
                         final ResourceManager resourceManager,
                         final ProfilerFiller profiler) {
        final List<ProcessProfile> loaded = new ArrayList<>();
        resources.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    try {
                        // getAsJsonObject throws for non-object JSON; that exception, like any
                        // RuntimeException from parsing, skips only this entry.
                        loaded.add(ProcessProfile.fromJson(entry.getKey(), entry.getValue().getAsJsonObject()));
                    } catch (final RuntimeException exception) {
                        TetraImmersion.LOGGER.warn(
                                "Skipping invalid Tetra Immersion process profile {}",
                                entry.getKey(),
                                exception);
                    }
                });

        // Sorting by id fixes the scan order that select uses to break ties.
        loaded.sort(Comparator.comparing(profile -> profile.id().toString()));
        if (loaded.isEmpty()) {
            loaded.add(ProcessProfile.fallback());
        }
        this.profiles = List.copyOf(loaded);
        TetraImmersion.LOGGER.info(
                "Loaded {} Tetra Immersion process profiles",
                this.profiles.size());
    }

    public ProcessProfile select(final ProcessContext context) {
        ProcessProfile best = null;
        // Because this starts at -1, a profile needs a score of at least 0 to win; if every score
        // is negative, the fallback is returned.
        int bestScore = -1;
        for (final ProcessProfile profile : this.profiles) {
            final int score = profile.matchScore(context);
            if (score > bestScore) {
                best = profile;
                bestScore = score;
            }
        }
        return best == null ? ProcessProfile.fallback() : best;
    }
}
