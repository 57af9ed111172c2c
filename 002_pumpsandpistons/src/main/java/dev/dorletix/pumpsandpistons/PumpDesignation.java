/*
 * Classifies a pump by the fuel it may take, with a numeric id that byId maps back and a
 * translation key built from the constant's name.
 */
package dev.dorletix.pumpsandpistons;

import java.util.Locale;

/** Pump classification by fuel; AUTO accepts any real fuel. */
public enum PumpDesignation {
    AUTO(0, null),
    PETROL(1, FuelType.GASOLINE),
    DIESEL(2, FuelType.DIESEL);

    private final int id;
    private final FuelType requiredFuel;
    PumpDesignation(int id, FuelType requiredFuel) { this.id = id; this.requiredFuel = requiredFuel; }
    public int id() { return id; }
    public String translationKey() { return "pump_designation.pumps_and_pistons." + name().toLowerCase(Locale.ROOT); }
    /**
     * Null and NONE are always refused; AUTO, having no required fuel, accepts every other type.
     */
    public boolean accepts(FuelType fuelType) { return fuelType != null && fuelType != FuelType.NONE && (requiredFuel == null || requiredFuel == fuelType); }
    public static PumpDesignation forFuel(FuelType fuelType) { return fuelType == null ? AUTO : switch (fuelType) { case GASOLINE -> PETROL; case DIESEL -> DIESEL; default -> AUTO; }; }
    /**
     * Unknown ids fall back to AUTO, so byId(7) gives AUTO.
     */
    public static PumpDesignation byId(int id) { return switch (id) { case 1 -> PETROL; case 2 -> DIESEL; default -> AUTO; }; }
}
