// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: how geometry is
// drawn, here just a name and the texture it samples.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
