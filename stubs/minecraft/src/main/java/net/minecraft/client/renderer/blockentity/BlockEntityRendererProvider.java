// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider:
// creates the renderer for a block entity type.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What a renderer is created with; the mods' renderers take nothing from it. */
    final class Context {
        public Context() {
        }
    }
}
