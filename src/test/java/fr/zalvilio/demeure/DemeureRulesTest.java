/*
 * Pins down Demeure's scoring rules without a server. Footprints are built from influence lists or
 * codecs and viewed on a chosen day, and their state, attachment tier and effective scores are
 * checked on both sides of each threshold. Further tests cover the Nature seed, decay and the
 * regularity bonus, saved-data defaults, and the limits the network payload enforces.
 */
package fr.zalvilio.demeure;

import static fr.zalvilio.demeure.world.DemeureTerritoryState.ABANDONED;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.CONTESTED;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.DOMINATED;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.INHABITED;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.NEUTRAL;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.SHARED;
import static fr.zalvilio.demeure.world.DemeureTerritoryState.WILD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.zalvilio.demeure.network.DemeureFootprintPayload;
import fr.zalvilio.demeure.network.DemeureFootprintPayload.ChunkEntry;
import fr.zalvilio.demeure.network.DemeureFootprintPayload.InfluenceEntry;
import fr.zalvilio.demeure.world.DemeureChunkFootprint;
import fr.zalvilio.demeure.world.DemeureChunkView;
import fr.zalvilio.demeure.world.DemeureInfluence;
import fr.zalvilio.demeure.world.DemeureInfluenceView;
import fr.zalvilio.demeure.world.DemeureSubject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class DemeureRulesTest {
    @Test
    void territoryStatesAtTheirThresholds() {
        // A score of 0.8 is where a lone influence stops being neutral and starts to dominate.
        assertEquals(NEUTRAL, view(0, of("player", 0.79)).state());
        assertEquals(DOMINATED, view(0, of("player", 0.8)).state());
        // Shares of the leading influence: 11 of 20 (55%) is contested, 12 of 20 (60%) and 4 of 5
        // (80%) are shared, 5 of 6 (83.3%) is dominated.
        assertEquals(CONTESTED, view(0, of("player", 11), of("player", 9)).state());
        assertEquals(SHARED, view(0, of("player", 12), of("player", 8)).state());
        assertEquals(SHARED, view(0, of("player", 4), of("player", 1)).state());
        assertEquals(DOMINATED, view(0, of("player", 5), of("player", 1)).state());
        // The next two differ only in the player's score, 5 or 4, against the same five villager
        // influences of 1: dominated versus inhabited.
        assertEquals(DOMINATED, view(0, of("player", 5), of("villagers", 1), of("villagers", 1), of("villagers", 1), of("villagers", 1), of("villagers", 1)).state());
        assertEquals(INHABITED, view(0, of("player", 4), of("villagers", 1), of("villagers", 1), of("villagers", 1), of("villagers", 1), of("villagers", 1)).state());
        assertEquals(DOMINATED, view(14, of("player", 1)).state());
        assertEquals(ABANDONED, view(15, of("player", 1)).state());
        // Monsters at 3 beside Nature at 1 make the chunk abandoned, but beside a player at 1 it
        // is shared instead.
        assertEquals(ABANDONED, view(0, of("monsters", 3), of("nature", 1)).state());
        assertEquals(SHARED, view(0, of("monsters", 3), of("player", 1)).state());
        assertEquals(WILD, view(0, of("free_animals", 4.1), of("player", 0.9)).state());
    }

    @Test
    void attachmentTiersAtTheirThresholds() {
        // The tier follows the leading share: 3 of 4 (75%), 1 of 2 (50%), 1 of 5 (20%) and 1 of 6
        // (16.7%).
        assertEquals("ancrage territorial", view(0, of("player", 3), of("player", 1)).attachmentTier());
        assertEquals("influence principale", view(0, of("player", 1), of("player", 1)).attachmentTier());
        assertEquals("attachement", view(0, equal(5)).attachmentTier());
        assertEquals("presence legere", view(0, equal(6)).attachmentTier());
    }

    @Test
    void natureSeedDecayAndRegularityBonus() {
        DemeureChunkFootprint footprint = DemeureChunkFootprint.empty("minecraft:overworld", 0, 0, 0);
        // An empty footprint is seeded with Nature at 0.35, too little to leave neutral.
        DemeureChunkView seeded = footprint.view(0);
        assertEquals(NEUTRAL, seeded.state());
        assertEquals(0.35, effective(seeded, "Nature"), 1e-9);
        DemeureSubject alex = DemeureSubject.player(UUID.randomUUID(), "Alex");
        for (int day = 0; day < 3; day++) {
            footprint.add(alex, 1.0, day);
        }
        // Three active days earn a 1.16 bonus on 3.0; the last gesture was on day 2, so day 16,
        // fourteen days on, shows no decay yet.
        assertEquals(3 * 1.16, effective(footprint.view(16), "Alex"), 1e-9);
        // At day 18 two factors of 0.985 apply, one per day past the fourteenth.
        assertEquals(3 * 1.16 * 0.985 * 0.985, effective(footprint.view(18), "Alex"), 1e-9);
        assertEquals(0.35, effective(footprint.view(400), "Nature"), 1e-9);
        for (int day = 3; day < 30; day++) {
            footprint.add(alex, 1.0, day);
        }
        // Thirty active days raise the bonus to 2.2, viewed the day after the last gesture.
        assertEquals(30 * 2.2, effective(footprint.view(30), "Alex"), 1e-9);
    }

    @Test
    void savedFootprintCodecRoundTripAndOptionalDefaults() {
        Map<String, Object> tree = Map.of("dimension", "minecraft:overworld", "chunk_x", 1, "chunk_z", -2,
                "influences", List.of(Map.of("type", "player", "id", "u", "label", "Alex", "score", 2.0)));
        DemeureChunkFootprint footprint = DemeureChunkFootprint.CODEC.decode(tree);
        DemeureInfluenceView alex = footprint.view(500).influences().getFirst();
        // Missing optional fields decode as empty visuals, zero active days and a last day of
        // Long.MIN_VALUE.
        assertEquals(List.of("", "", 0), List.of(alex.visualType(), alex.visualId(), alex.activeDays()));
        assertEquals(Long.MIN_VALUE, alex.lastDay());
        // With that last day, the score shows no decay even at day 500.
        assertEquals(2.0, alex.effectiveScore(), 1e-9);
        DemeureChunkFootprint copy = DemeureChunkFootprint.CODEC.decode(DemeureChunkFootprint.CODEC.encode(footprint));
        assertEquals(footprint.view(500), copy.view(500));
        assertTrue(DemeureChunkFootprint.CODEC.decode(Map.of("dimension", "d", "chunk_x", 0, "chunk_z", 0)).view(0).isEmpty());
    }

    @Test
    void payloadLimitsSurviveTheByteRoundTrip() {
        List<InfluenceEntry> influences = IntStream.range(0, 20).mapToObj(index -> new InfluenceEntry("player", "id" + index,
                "Élise " + index, "", "", 1.0, 1.0, index == 0 ? 150.0 : -5.0, 1, Long.MIN_VALUE)).toList();
        List<ChunkEntry> chunks = IntStream.range(0, 200).mapToObj(index -> new ChunkEntry(-index, index, "Domine",
                "attachement", 3.0, influences)).toList();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        DemeureFootprintPayload.STREAM_CODEC.encode(buffer, new DemeureFootprintPayload("minecraft:overworld", -4, chunks));
        DemeureFootprintPayload copy = DemeureFootprintPayload.STREAM_CODEC.decode(buffer);
        // The 200 chunks are cut to the first 192, in order, as the last one's coordinates (-191,
        // 191) show.
        assertEquals(192, copy.chunks().size());
        // A negative current day, -4, comes back as 0.
        assertEquals(0, copy.currentDay());
        ChunkEntry last = copy.chunks().getLast();
        // Twenty influences per chunk are cut to 16.
        assertEquals(List.of(-191, 191, 16), List.of(last.chunkX(), last.chunkZ(), last.influences().size()));
        // Percentages are clamped to 0..100: 150 comes back as 100 and -5 as 0.
        assertEquals(100.0, last.influences().get(0).percentage());
        assertEquals(0.0, last.influences().get(1).percentage());
        assertEquals("Élise 1", last.influences().get(1).label());
        assertEquals(Long.MIN_VALUE, last.influences().get(1).lastDay());
    }

    private static DemeureChunkView view(long day, DemeureInfluence... influences) {
        return new DemeureChunkFootprint("minecraft:overworld", 0, 0, List.of(influences)).view(day);
    }

    /**
     * The random id also serves as the label, so each influence stays distinct even with equal
     * type and score.
     */
    private static DemeureInfluence of(String type, double score) {
        String id = UUID.randomUUID().toString();
        return new DemeureInfluence(type, id, id, "", "", score, 0, 1);
    }

    private static DemeureInfluence[] equal(int count) {
        return IntStream.range(0, count).mapToObj(index -> of("player", 1)).toArray(DemeureInfluence[]::new);
    }

    private static double effective(DemeureChunkView view, String label) {
        return view.influences().stream().filter(influence -> influence.label().equals(label)).findFirst().orElseThrow().effectiveScore();
    }
}
