// Stand-in for Minecraft's Direction: the six block faces.
package net.minecraft.core;

/**
 * A step matching no face gives UP; Minecraft's delta lookup gives null.
 */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int stepX() {
        return stepX;
    }

    public int stepY() {
        return stepY;
    }

    public int stepZ() {
        return stepZ;
    }

    public static Direction fromStep(int x, int y, int z) {
        for (Direction direction : values()) {
            if (direction.stepX == x && direction.stepY == y && direction.stepZ == z) return direction;
        }
        return UP;
    }
}
