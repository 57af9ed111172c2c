// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mods play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent LEVER_CLICK = sound("block.lever.click");
    public static final SoundEvent BLASTFURNACE_FIRE_CRACKLE = sound("block.blastfurnace.fire_crackle");
    public static final SoundEvent FLINTANDSTEEL_USE = sound("item.flintandsteel.use");
    public static final SoundEvent ITEM_PICKUP = sound("entity.item.pickup");
    public static final SoundEvent BOTTLE_EMPTY = sound("item.bottle.empty");
    public static final SoundEvent BOTTLE_FILL = sound("item.bottle.fill");
    public static final SoundEvent LEAD_TIED = sound("item.lead.tied");
    public static final SoundEvent LEAD_UNTIED = sound("item.lead.untied");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = sound("entity.experience_orb.pickup");
    /**
     * These are direct holders outside any registry, whereas Minecraft registers these note block
     * sounds and keeps reference holders.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(sound("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(sound("block.note_block.hat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(sound("block.note_block.bell"));

    private SoundEvents() {
    }

    private static SoundEvent sound(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
