/*
 * Handles the survey item used on a block. On the server it looks for crude-oil reservoirs around
 * the clicked chunk and reports to the player through an overlay message. It refuses in dimensions
 * without crude and stops early when the clicked chunk's reservoir is locked. Otherwise it samples
 * the middle chunk of every region in a square around the clicked region and keeps the best live
 * reservoir. It reports that reservoir as here or in a direction, or reports the field as depleted
 * or absent. Each finished survey sets a cooldown, plays a sound and records onboarding progress
 * for server players.
 */
package dev.dorletix.pumpsandpistons;

import dev.dorletix.pumpsandpistons.onboarding.OnboardingAdvancements;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class SurveyKitItem extends Item {
    public SurveyKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag flag
    ) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Appends a grey usage hint after the default tooltip lines.
        tooltip.accept(Component.translatable("tooltip.pumps_and_pistons.survey_kit_use").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client nothing happens and success is returned; all survey work runs on the
        // server level.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        // Without a player there is nobody to message or put on cooldown, so the use passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // A disallowed dimension only shows a message, with no cooldown and no sound.
        if (!FuelProductionRules.crudeOilAllowed(level)) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.survey_dimension_unavailable")
                    .withStyle(ChatFormatting.RED));
            return InteractionResult.SUCCESS;
        }

        FuelConfig config = FuelConfig.get();
        CrudeReservoirSavedData.GeneratorSettings settings = CrudeReservoirSavedData.effectiveGeneratorSettings(
                level,
                FuelProductionRules.reservoirSettings()
        );
        // floorDiv keeps negative coordinates in the right chunk: block x = -1 gives chunk -1,
        // where plain division would give 0.
        int centerChunkX = Math.floorDiv(context.getClickedPos().getX(), 16);
        int centerChunkZ = Math.floorDiv(context.getClickedPos().getZ(), 16);

        // The lock check uses the exact clicked chunk, while the search below samples region
        // centres.
        CrudeReservoirSavedData.Survey safetyCheck = CrudeReservoirSavedData.survey(level, settings, centerChunkX, centerChunkZ);
        if (safetyCheck.extractionLocked()) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.reservoir_locked")
                    .withStyle(ChatFormatting.RED));
            // Cooldown seconds become ticks at 20 per second; a locked result still costs the full
            // cooldown.
            player.getCooldowns().addCooldown(context.getItemInHand(), config.surveyCooldownSeconds * 20);
            level.playSound(null, context.getClickedPos(), SoundEvents.NOTE_BLOCK_BASS.value(), SoundSource.PLAYERS, 0.65F, 0.55F);
            return InteractionResult.SUCCESS;
        }

        OilFieldMath.Region center = OilFieldMath.regionForChunk(centerChunkX, centerChunkZ, settings.regionSizeChunks());
        Candidate best = null;
        CrudeReservoirSavedData.Survey centerSurvey = null;
        // Radius r covers (2r+1)² regions, e.g. 25 surveys for radius 2.
        int radius = config.surveySearchRadiusRegions;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int regionX = center.x() + dx;
                int regionZ = center.z() + dz;
                // Samples the region's middle chunk. With a region size of 8, region -1 samples
                // chunk -8 + 4 = -4.
                int sampleChunkX = regionX * settings.regionSizeChunks() + (settings.regionSizeChunks() / 2);
                int sampleChunkZ = regionZ * settings.regionSizeChunks() + (settings.regionSizeChunks() / 2);
                CrudeReservoirSavedData.Survey survey = CrudeReservoirSavedData.survey(level, settings, sampleChunkX, sampleChunkZ);
                // The clicked region's own sample is kept so a depleted field there can still be
                // reported when nothing live is found.
                if (dx == 0 && dz == 0) {
                    centerSurvey = survey;
                }
                if (survey.present() && !survey.depleted()) {
                    // Squared offset in region units, used only for ranking candidates.
                    int distance = dx * dx + dz * dz;
                    Candidate candidate = new Candidate(survey, dx, dz, distance);
                    if (best == null || candidate.isCloserThan(best)) {
                        best = candidate;
                    }
                }
            }
        }

        // A winner at offset (0, 0) means the field lies in the clicked region, so fill level is
        // shown instead of direction.
        if (best != null && best.offsetX() == 0 && best.offsetZ() == 0) {
            // Percent of crude left, rounded and clamped to 0..100. A non-positive initial amount
            // reports 0 instead of dividing by it. Example: 3,000 of 12,000 remaining gives 25.
            int percent = best.survey().initialMl() <= 0
                    ? 0
                    : Math.clamp((int) Math.round(best.survey().remainingMl() * 100.0 / best.survey().initialMl()), 0, 100);
            player.sendOverlayMessage(Component.translatable(
                            "message.pumps_and_pistons.survey_field_here",
                            richnessName(best.survey().richness()),
                            percent
                    )
                    .withStyle(ChatFormatting.GOLD));
        } else if (best != null) {
            player.sendOverlayMessage(Component.translatable(
                            "message.pumps_and_pistons.survey_field_region",
                            directionName(best.offsetX(), best.offsetZ()),
                            richnessName(best.survey().richness())
                    )
                    .withStyle(ChatFormatting.GOLD));
        } else if (centerSurvey != null && centerSurvey.depleted()) {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.survey_field_depleted")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            player.sendOverlayMessage(Component.translatable("message.pumps_and_pistons.survey_no_field")
                    .withStyle(ChatFormatting.GRAY));
        }
        player.getCooldowns().addCooldown(context.getItemInHand(), config.surveyCooldownSeconds * 20);
        // Pitch 0.7 when no live field was found, 1.25 when one was.
        level.playSound(null, context.getClickedPos(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.PLAYERS, 0.65F, best == null ? 0.7F : 1.25F);
        if (player instanceof ServerPlayer serverPlayer) {
            OnboardingAdvancements.surveyed(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    private static Component richnessName(OilFieldMath.Richness richness) {
        // Builds the key from the lowercased enum name. Locale.ROOT keeps the letters the same
        // under any default locale.
        return Component.translatable("oil_richness.pumps_and_pistons." + richness.name().toLowerCase(Locale.ROOT));
    }

    private static Component directionName(int x, int z) {
        // Offset (1, -2) gives north_east. directionName is reached only when the offset is not
        // (0, 0), so the combined key is never empty.
        String northSouth = z > 0 ? "south" : z < 0 ? "north" : "";
        String eastWest = x > 0 ? "east" : x < 0 ? "west" : "";
        String combined = northSouth.isEmpty() ? eastWest : (eastWest.isEmpty() ? northSouth : northSouth + "_" + eastWest);
        return Component.translatable("direction.pumps_and_pistons." + combined);
    }

    private record Candidate(CrudeReservoirSavedData.Survey survey, int offsetX, int offsetZ, int distanceSquared) {
        /**
         * Ranks by smaller squared distance, then by the later-declared Richness constant, then by
         * more remaining crude. A full tie returns false, so the candidate found first in the
         * scan, lowest dx then lowest dz, is kept.
         */
        boolean isCloserThan(Candidate other) {
            if (distanceSquared != other.distanceSquared) {
                return distanceSquared < other.distanceSquared;
            }
            if (survey.richness() != other.survey.richness()) {
                return survey.richness().ordinal() > other.survey.richness().ordinal();
            }
            return survey.remainingMl() > other.survey.remainingMl();
        }
    }
}
