// Stand-in for Minecraft's RandomSource: a level's random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    double m_188500_();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextDouble;
    }
}
