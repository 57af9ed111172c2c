package dev.dorletix.pumpsandpistons.api;

/**
 * Identifies one reservable target. The provider id is part of the key, so two providers can
 * reuse a target id without sharing a lock.
 */
public record FuelTargetKey(String providerId, String targetId) {
}
