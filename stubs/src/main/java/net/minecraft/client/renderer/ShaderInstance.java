// Stand-in for Minecraft's ShaderInstance: a shader program by name.
package net.minecraft.client.renderer;

public final class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
