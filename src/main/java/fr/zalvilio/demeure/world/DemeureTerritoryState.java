/*
 * Territory classes a chunk can be given, each with a short French display label returned by
 * label().
 */
package fr.zalvilio.demeure.world;

public enum DemeureTerritoryState {
    NEUTRAL("Neutre"),
    INHABITED("Habite"),
    SHARED("Partage"),
    CONTESTED("Conteste"),
    DOMINATED("Domine"),
    ABANDONED("Abandonne"),
    WILD("Sauvage");

    private final String label;

    DemeureTerritoryState(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
