// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's copy of a
// level, kept in step by the server's packets. Sounds played on it are kept for tests.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public final List<SoundEvent> sounds = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, long gameTime) {
        super(dimension, true);
        this.gameTime = gameTime;
    }

    public void tick() {
        gameTime++;
        tickBlockEntitiesAndEntities();
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }
}
