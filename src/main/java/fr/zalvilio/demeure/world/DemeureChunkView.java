/*
 * Snapshot of one chunk as built by the footprint's view method: its state, tier, total score, and
 * influences sorted highest first.
 */
package fr.zalvilio.demeure.world;

import java.util.List;

public record DemeureChunkView(
        String dimension,
        int chunkX,
        int chunkZ,
        DemeureTerritoryState state,
        String attachmentTier,
        double totalScore,
        List<DemeureInfluenceView> influences
) {
    public boolean isEmpty() {
        return influences.isEmpty();
    }
}
