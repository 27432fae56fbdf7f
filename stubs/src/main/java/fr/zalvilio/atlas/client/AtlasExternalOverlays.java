// Stand-in for the Atlas mod's AtlasExternalOverlays: keeps the last heatmap layer per id.
package fr.zalvilio.atlas.client;

import java.util.HashMap;
import java.util.Map;

public final class AtlasExternalOverlays {
    private static final Map<String, Heatmap> LAYERS = new HashMap<>();
    private static boolean claimCommaKey;

    public static void setHeatmap(String id, String label, String dimension, long day, int[] chunkXs, int[] chunkZs, int[] ys,
            double[] scores, String[] ownerTypes, String[] ownerIds, String[] ownerLabels, int[] colors) {
        LAYERS.put(id, new Heatmap(label, dimension, day, chunkXs, chunkZs, ys, scores, ownerTypes, ownerIds, ownerLabels, colors));
    }

    public static void clear(String id) {
        LAYERS.remove(id);
    }

    public static boolean shouldClaimCommaKey() {
        return claimCommaKey;
    }

    public static void setClaimCommaKey(boolean claim) {
        claimCommaKey = claim;
    }

    public static Heatmap layer(String id) {
        return LAYERS.get(id);
    }

    public record Heatmap(String label, String dimension, long day, int[] chunkXs, int[] chunkZs, int[] ys, double[] scores,
            String[] ownerTypes, String[] ownerIds, String[] ownerLabels, int[] colors) {
    }
}
