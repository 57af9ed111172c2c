// Stand-in for Minecraft's net.minecraft.server.Bootstrap: fills the vanilla registries once.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        // Only runs these static initialisers; Minecraft's also calls BuiltInRegistries.bootStrap.
        Blocks.AIR.defaultBlockState();
        Items.AIR.getDefaultMaxStackSize();
        DataComponents.DAMAGE.codec();
        CreativeModeTabs.bootstrap();
    }
}
