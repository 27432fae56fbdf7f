/*
 * Runs the demeure chat commands through Host.run and compares their exact output lines: the
 * report for the player's chunk, the ranked top list, the weight table and the game-master-only
 * gesture command. Percentages are each influence's share of the chunk total, with the 0.35 Nature
 * seed included.
 */
package fr.zalvilio.demeure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class DemeureCommandsTest extends OneWorld {
    @Test
    void hereShowsNeutralThenStateTierAndUpToEightInfluences() throws Exception {
        assertEquals(List.of("Demeure: chunk 0, 0 neutre."), host.run("demeure"));
        host.run("demeure geste dormir");
        // Dormir weighs 2.0 and Nature starts at 0.35, so Alex holds 2 / 2.35 = 85.1% and Nature
        // 0.35 / 2.35 = 14.9%.
        assertEquals(List.of("Demeure: chunk 0, 0 - Domine - ancrage territorial.", "Alex 85.1% (1 jours)", "Nature 14.9% (1 jours)"),
                host.run("demeure ici"));
        for (int index = 0; index < 9; index++) {
            host.run(host.join("Voisin" + index, 8, 8), 2, "demeure geste traverser");
        }
        // Twelve influences now, but only eight are listed under the header: nine lines.
        assertEquals(9, host.run("demeure").size());
        assertThrows(CommandSyntaxException.class, () -> host.run(null, 4, "demeure"));
    }

    @Test
    void topSortsChunksWithinTheRadius() throws Exception {
        host.run("demeure geste feu");
        host.run(host.join("Bea", 56, 8), 2, "demeure geste dormir");
        host.run(host.join("Cai", 104, 8), 2, "demeure geste cultiver");
        assertEquals(List.of("Demeure: chunks les plus habites dans un rayon de 4.", "Chunk 3, 0 - Domine - Bea 85.1%",
                "Chunk 0, 0 - Neutre - Nature 63.6%"), host.run("demeure top"));
        assertEquals("Chunk 6, 0 - Neutre - Nature 53.8%", host.run("demeure top 6").get(2));
        // Radius 0 keeps only the player's own chunk: header plus one line.
        assertEquals(2, host.run("demeure top 0").size());
        for (int index = 1; index <= 10; index++) {
            host.run(host.join("Dan" + index, 8, 16 * index + 8), 2, "demeure geste bloc");
        }
        // Dan1 to Dan10 add chunks 0, 1 to 0, 10, yet the list stops at eight chunks.
        assertEquals(9, host.run("demeure top 16").size());
        assertEquals(List.of("Demeure: aucune empreinte dans un rayon de 4 chunks."), host.run(host.join("Eve", 4000, 4000), 0, "demeure top"));
        // The radius must lie in 0..16.
        assertThrows(CommandSyntaxException.class, () -> host.run("demeure top 17"));
        assertThrows(CommandSyntaxException.class, () -> host.run("demeure top -1"));
    }

    @Test
    void weightsListEveryGesture() throws Exception {
        List<String> lines = host.run("demeure poids");
        assertEquals(11, lines.size());
        assertEquals("Demeure: poids des gestes.", lines.get(0));
        assertEquals("dormir +2.00 - dormir", lines.get(3));
    }

    @Test
    void gestureIsForGameMastersOnly() throws Exception {
        assertEquals(List.of("Demeure: geste 'feu' ajoute au chunk 0, 0."), host.run("demeure geste feu"));
        assertEquals(0.2, host.score(0, 0, "Alex"), 1e-9);
        ServerPlayer visitor = host.join("Visiteur", 8, 8);
        assertThrows(CommandSyntaxException.class, () -> host.run(visitor, 0, "demeure geste feu"));
        assertThrows(CommandSyntaxException.class, () -> host.run("demeure geste voler"));
        assertThrows(CommandSyntaxException.class, () -> host.run(null, 4, "demeure geste feu"));
        assertEquals(0.0, host.score(0, 0, "Visiteur"));
    }
}
