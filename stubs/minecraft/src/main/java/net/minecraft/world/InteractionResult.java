// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use, compared by identity.
package net.minecraft.world;

public interface InteractionResult {
    /**
     * SUCCESS and SUCCESS_SERVER both swing here; Minecraft's Success holds a swing source, client
     * for SUCCESS and server for SUCCESS_SERVER.
     */
    Success SUCCESS = new Success("SUCCESS", true);
    Success SUCCESS_SERVER = new Success("SUCCESS_SERVER", true);
    Success CONSUME = new Success("CONSUME", false);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    record Success(String name, boolean swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    final class Fail implements InteractionResult {
        @Override
        public String toString() {
            return "FAIL";
        }
    }

    final class Pass implements InteractionResult {
        @Override
        public String toString() {
            return "PASS";
        }
    }

    final class TryEmptyHandInteraction implements InteractionResult {
        @Override
        public String toString() {
            return "TRY_WITH_EMPTY_HAND";
        }
    }
}
