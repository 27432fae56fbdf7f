/*
 * Lists the recordable gesture kinds, each with a command name, a weight used as the amount
 * recorded per occurrence, and a description; byCommandName finds a gesture by its command name.
 */
package fr.zalvilio.demeure.server;

import java.util.Arrays;
import java.util.Optional;

public enum DemeureGesture {
    TRAVERSE_CHUNK("traverser", 0.010D, "traverser le chunk"),
    ACTIVE_MINUTE("presence", 0.100D, "rester actif une minute"),
    SLEEP("dormir", 2.000D, "dormir"),
    BLOCK_CHANGE("bloc", 0.050D, "placer ou casser quelques blocs"),
    CULTIVATE_HARVEST("cultiver", 0.300D, "cultiver et recolter"),
    FIRE_OR_COOKING("feu", 0.200D, "allumer un feu ou cuisiner"),
    FEED_ANIMAL("nourrir_animal", 0.300D, "nourrir un animal"),
    ANIMAL_BIRTH("naissance_animal", 1.000D, "faire naitre un animal"),
    NEST_OR_BED("lit_ou_nid", 0.500D, "construire un lit ou un nid"),
    DEATH("mourir", 1.000D, "mourir dans le chunk");

    private final String commandName;
    /**
     * Amount credited per occurrence; one SLEEP (2.0) equals 200 chunk crossings at 0.01.
     */
    private final double weight;
    private final String description;

    DemeureGesture(String commandName, double weight, String description) {
        this.commandName = commandName;
        this.weight = weight;
        this.description = description;
    }

    public String commandName() {
        return commandName;
    }

    public double weight() {
        return weight;
    }

    public String description() {
        return description;
    }

    /**
     * Linear scan with an exact, case-sensitive match; gives an empty Optional when nothing
     * matches, including for null input.
     */
    public static Optional<DemeureGesture> byCommandName(String commandName) {
        return Arrays.stream(values()).filter(gesture -> gesture.commandName.equals(commandName)).findFirst();
    }
}
