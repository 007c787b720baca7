// Stand-in for Minecraft's RandomSource over a seedable generator.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {

    public RandomSource(long seed) {
        super(seed);
    }

    // nextDouble
    public double m_188500_() {
        return nextDouble();
    }

    // nextInt(bound)
    public int m_188503_(int bound) {
        return nextInt(bound);
    }
}
