// Stand-in for Minecraft's net.minecraft.util.ProblemReporter: where loading and saving report data
// they could not read or write. DISCARDING ignores the reports.
package net.minecraft.util;

public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
