// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mods and tests use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(properties("air").noCollision()));
    /**
     * Minecraft also marks stone and the redstone block as needing the correct tool to drop
     * anything.
     */
    public static final Block STONE = register("stone", new Block(properties("stone").strength(1.5F, 6.0F)));
    /** Powers every block beside it. */
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(properties("redstone_block").strength(5.0F, 6.0F)));

    private Blocks() {
    }

    private static BlockBehaviour.Properties properties(String path) {
        return BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(path)));
    }

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(path), block);
    }
}
