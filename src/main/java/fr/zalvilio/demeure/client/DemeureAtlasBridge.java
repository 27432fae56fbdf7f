/*
 * Forwards chunk footprint data to an optional Atlas overlay API that is reached only through
 * reflection, so the client still runs when that class is absent. Each reflective Method is looked
 * up lazily and cached in a static field; a failed call resets its field to null, so the next call
 * repeats the lookup. update flattens a payload into parallel arrays, one slot per chunk, taking
 * owner and colour from the chunk's first influence. clear removes the layer, and
 * shouldAtlasClaimCommaKey lets the client leave the comma key to Atlas.
 */
package fr.zalvilio.demeure.client;

import fr.zalvilio.demeure.network.DemeureFootprintPayload;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.levelgen.Heightmap;

final class DemeureAtlasBridge {
    /**
     * The same layer id goes to setHeatmap and clear, so clear removes exactly the layer that
     * update wrote.
     */
    private static final String LAYER_ID = "demeure";
    private static final String ATLAS_OVERLAYS = "fr.zalvilio.atlas.client.AtlasExternalOverlays";
    /**
     * A null handle means the method is not resolved yet or its last call failed.
     */
    private static Method setHeatmapMethod;
    private static Method clearMethod;
    private static Method shouldClaimCommaKeyMethod;

    private DemeureAtlasBridge() {
    }

    static void update(DemeureFootprintPayload payload) {
        Method method = setHeatmapMethod();
        if (method == null) {
            return;
        }
        // The eight arrays are parallel: slot i of each describes the payload's i-th chunk.
        int size = payload.chunks().size();
        int[] chunkXs = new int[size];
        int[] chunkZs = new int[size];
        int[] ys = new int[size];
        double[] scores = new double[size];
        String[] ownerTypes = new String[size];
        String[] ownerIds = new String[size];
        String[] ownerLabels = new String[size];
        int[] colors = new int[size];
        Minecraft client = Minecraft.getInstance();
        for (int index = 0; index < size; index++) {
            DemeureFootprintPayload.ChunkEntry chunk = payload.chunks().get(index);
            // The first influence is taken as the chunk's leader; a chunk with no influences gets
            // empty owner strings and a neutral pale colour.
            DemeureFootprintPayload.InfluenceEntry leader = chunk.influences().isEmpty() ? null : chunk.influences().getFirst();
            chunkXs[index] = chunk.chunkX();
            chunkZs[index] = chunk.chunkZ();
            ys[index] = surfaceY(client, chunk.chunkX(), chunk.chunkZ());
            scores[index] = chunk.totalScore();
            ownerTypes[index] = leader == null ? "" : visualType(leader);
            ownerIds[index] = leader == null ? "" : visualId(leader);
            ownerLabels[index] = leader == null ? "" : leader.label();
            colors[index] = leader == null ? 0xFFEAF3F5 : colorFor(leader.type());
        }
        try {
            // The argument order must match the parameter list resolved in setHeatmapMethod.
            method.invoke(null, LAYER_ID, "Demeure", payload.dimension(), payload.currentDay(),
                    chunkXs, chunkZs, ys, scores, ownerTypes, ownerIds, ownerLabels, colors);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // The failure is swallowed so the overlay never breaks the client, and the cleared
            // handle forces a fresh lookup on the next update.
            setHeatmapMethod = null;
        }
    }

    static void clear() {
        Method method = clearMethod();
        if (method == null) {
            return;
        }
        try {
            method.invoke(null, LAYER_ID);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            clearMethod = null;
        }
    }

    static boolean shouldAtlasClaimCommaKey() {
        Method method = shouldClaimCommaKeyMethod();
        if (method == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals turns a null or non-Boolean result into false.
            return Boolean.TRUE.equals(method.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            shouldClaimCommaKeyMethod = null;
            return false;
        }
    }

    /**
     * Samples the centre column of the chunk, e.g. chunkX 3 gives (3 << 4) + 8 = block X 56. A
     * height at or below the world's minimum Y counts as no data, so the player's Y is used
     * instead, or 64 when there is no player.
     */
    private static int surfaceY(Minecraft client, int chunkX, int chunkZ) {
        if (client.level != null && client.level.hasChunk(chunkX, chunkZ)) {
            int blockX = (chunkX << 4) + 8;
            int blockZ = (chunkZ << 4) + 8;
            int height = client.level.getHeight(Heightmap.Types.WORLD_SURFACE, blockX, blockZ);
            if (height > client.level.getMinY()) {
                return height;
            }
        }
        return client.player == null ? 64 : client.player.getBlockY();
    }

    private static Method setHeatmapMethod() {
        if (setHeatmapMethod != null) {
            return setHeatmapMethod;
        }
        try {
            Class<?> api = Class.forName(ATLAS_OVERLAYS);
            // The parameter types must match the Atlas signature exactly; any mismatch throws
            // NoSuchMethodException, which is caught and yields null.
            setHeatmapMethod = api.getMethod("setHeatmap", String.class, String.class, String.class,
                    long.class, int[].class, int[].class, int[].class, double[].class,
                    String[].class, String[].class, String[].class, int[].class);
            return setHeatmapMethod;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Failures are not cached, so every later call retries Class.forName.
            return null;
        }
    }

    private static Method clearMethod() {
        if (clearMethod != null) {
            return clearMethod;
        }
        try {
            Class<?> api = Class.forName(ATLAS_OVERLAYS);
            clearMethod = api.getMethod("clear", String.class);
            return clearMethod;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return null;
        }
    }

    private static Method shouldClaimCommaKeyMethod() {
        if (shouldClaimCommaKeyMethod != null) {
            return shouldClaimCommaKeyMethod;
        }
        try {
            Class<?> api = Class.forName(ATLAS_OVERLAYS);
            shouldClaimCommaKeyMethod = api.getMethod("shouldClaimCommaKey");
            return shouldClaimCommaKeyMethod;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return null;
        }
    }

    /**
     * Colours are ARGB with full alpha; unknown influence types get the pale default.
     */
    private static int colorFor(String type) {
        return switch (type) {
            case "player" -> 0xFFEDEFD8;
            case "villagers" -> 0xFFFFD37D;
            case "animal", "free_animals" -> 0xFFB9E9A9;
            case "monsters" -> 0xFFFF8F86;
            case "nature" -> 0xFF9DD7B2;
            default -> 0xFFE6EEF2;
        };
    }

    /**
     * An explicit visualType from the payload wins; otherwise the influence type maps to a
     * category, e.g. "monsters" becomes "entity" and "nature" becomes "group".
     */
    private static String visualType(DemeureFootprintPayload.InfluenceEntry influence) {
        if (!influence.visualType().isBlank()) {
            return influence.visualType();
        }
        return switch (influence.type()) {
            case "player" -> "player";
            case "villagers", "animal", "free_animals", "monsters" -> "entity";
            case "nature" -> "group";
            default -> influence.type();
        };
    }

    /**
     * A mob influence keeps its id only when it looks namespaced, e.g. a "monsters" id of "horde"
     * falls back to "minecraft:zombie", while "minecraft:husk" is kept.
     */
    private static String visualId(DemeureFootprintPayload.InfluenceEntry influence) {
        if (!influence.visualId().isBlank()) {
            return influence.visualId();
        }
        return switch (influence.type()) {
            case "villagers" -> entityOrFallback(influence.id(), "minecraft:villager");
            case "animal", "free_animals" -> entityOrFallback(influence.id(), "minecraft:cow");
            case "monsters" -> entityOrFallback(influence.id(), "minecraft:zombie");
            case "nature" -> "nature";
            default -> influence.id();
        };
    }

    private static String entityOrFallback(String value, String fallback) {
        // A null value or one without a colon gives the fallback.
        return value == null || !value.contains(":") ? fallback : value;
    }
}
