/*
 * Checks the client side of Demeure through the shared Host. Footprints reach DemeureClientCache
 * from the 40-tick server sync or from a payload sent directly, are kept per dimension and last
 * until disconnect. The comma key opens, scrolls and closes DemeurePanelScreen, and Atlas gets a
 * heatmap layer and may claim that key. The last test replays a short session in a class loader
 * that refuses every Atlas class.
 */
package fr.zalvilio.demeure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zalvilio.atlas.client.AtlasExternalOverlays;
import fr.zalvilio.demeure.client.DemeureClientCache;
import fr.zalvilio.demeure.client.DemeurePanelScreen;
import fr.zalvilio.demeure.network.DemeureFootprintPayload;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DemeureClientTest extends OneWorld {
    private static final String OVERWORLD = "minecraft:overworld";
    /**
     * The comma-key claim is static Atlas state, so it is reset after each test; otherwise the
     * heatmap test's claim would keep the panel shut in later tests.
     */
    @AfterEach
    void releaseCommaKey() {
        AtlasExternalOverlays.setClaimCommaKey(false);
    }

    @Test
    void syncSendsNearbyChunksEveryFortyTicksToPlayingPlayers() throws Exception {
        host.run("demeure geste feu");
        BlockPos far = new BlockPos(120, 64, 8);
        host.level.setBlock(far, new Block().defaultBlockState());
        host.player.breakBlock(far);
        // 39 ticks is one short of the 40-tick sync, so the cache is still empty for chunk 0, 0.
        host.tick(39);
        assertNull(DemeureClientCache.get(OVERWORLD, new ChunkPos(0, 0)));
        host.tick(1);
        assertEquals("Neutre", DemeureClientCache.get(OVERWORLD, new ChunkPos(0, 0)).state());
        // x 120 lies in chunk 7 (120 >> 4), and that chunk is expected to stay out of the synced
        // set.
        assertNull(DemeureClientCache.get(OVERWORLD, new ChunkPos(7, 0)));
        Host.CLIENT.disconnect();
        host.player.setSpectator(true);
        // Disconnect empties the cache; as a spectator the player then gets nothing from a full
        // 40-tick cycle.
        host.tick(40);
        assertNull(DemeureClientCache.get(OVERWORLD, new ChunkPos(0, 0)));
    }

    @Test
    void clientCacheKeepsEachDimensionUntilDisconnect() {
        // Payload for the nether on day 3 with one chunk at 2, -1; entries are keyed by dimension,
        // so the overworld lookup below misses.
        ServerPlayNetworking.send(host.player, new DemeureFootprintPayload("minecraft:the_nether", 3,
                List.of(new DemeureFootprintPayload.ChunkEntry(2, -1, "Habite", "attachement", 1.0, List.of()))));
        assertEquals("Habite", DemeureClientCache.get("minecraft:the_nether", new ChunkPos(2, -1)).state());
        assertEquals(3, DemeureClientCache.currentDay("minecraft:the_nether"));
        assertNull(DemeureClientCache.get(OVERWORLD, new ChunkPos(2, -1)));
        Host.CLIENT.disconnect();
        assertNull(DemeureClientCache.get("minecraft:the_nether", new ChunkPos(2, -1)));
    }

    @Test
    void commaKeyTogglesThePanelWhichShowsAndScrollsTheFootprint() throws Exception {
        host.run("demeure geste dormir");
        for (int index = 0; index < 5; index++) {
            host.run(host.join("Voisin" + index, 8, 8), 2, "demeure geste traverser");
        }
        host.run(host.join("Bea", 24, 8), 2, "demeure geste bloc");
        host.tick(40);
        pressComma();
        assertInstanceOf(DemeurePanelScreen.class, Host.CLIENT.screen);
        String frame = String.join("\n", Host.CLIENT.render());
        // Seven influences (Alex, five Voisin players, Nature) shown four at a time give 1-4/7;
        // the [1,0] line reports chunk 1, 0, where Bea acted.
        for (String text : List.of("Chunk 0, 0  |  overworld  |  Jour 0", "Domine", "Alex 82%", "[1,0] Nature 85%", "1-4/7", "Echap: fermer")) {
            assertTrue(frame.contains(text), text + " in\n" + frame);
        }
        Host.CLIENT.scroll(-1);
        assertTrue(String.join("\n", Host.CLIENT.render()).contains("2-5/7"));
        Host.CLIENT.pressKey(InputConstants.KEY_COMMA);
        assertNull(Host.CLIENT.screen);
        pressComma();
        Host.CLIENT.pressKey(InputConstants.KEY_ESCAPE);
        assertNull(Host.CLIENT.screen);
        Screen chat = new Screen(Component.literal("Chat")) {
        };
        // The press is only acted on at the next client tick; the chat screen set in between
        // stays, so a comma typed in chat does not open the panel.
        Host.CLIENT.pressKey(InputConstants.KEY_COMMA);
        Host.CLIENT.setScreen(chat);
        Host.CLIENT.tick();
        assertSame(chat, Host.CLIENT.screen);
    }

    @Test
    void atlasGetsTheHeatmapItsClearAndMayClaimTheCommaKey() throws Exception {
        host.run("demeure geste dormir");
        Host.CLIENT.level.setBlock(new BlockPos(8, 70, 8), new Block().defaultBlockState());
        host.tick(40);
        AtlasExternalOverlays.Heatmap layer = AtlasExternalOverlays.layer("demeure");
        assertEquals(OVERWORLD, layer.dimension());
        assertArrayEquals(new int[] {0, 71}, new int[] {layer.chunkXs()[0], layer.ys()[0]});
        assertArrayEquals(new String[] {"player", host.player.getUUID().toString(), "Alex"},
                new String[] {layer.ownerTypes()[0], layer.ownerIds()[0], layer.ownerLabels()[0]});
        assertEquals(0xFFEDEFD8, layer.colors()[0]);
        AtlasExternalOverlays.setClaimCommaKey(true);
        pressComma();
        assertNull(Host.CLIENT.screen);
        Host.CLIENT.disconnect();
        assertNull(AtlasExternalOverlays.layer("demeure"));
    }

    @Test
    void withoutAtlasThePanelStillOpens() throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        // With the platform loader as parent, every classpath class, Host and the client caches
        // included, is defined afresh here rather than shared, and Atlas names fail.
        try (URLClassLoader withoutAtlas = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("fr.zalvilio.atlas.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        }) {
            // Callable is a JDK type shared by both loaders, so the cast works even though this
            // PlayWithoutAtlas is a separate class from the outer one.
            Callable<?> play = (Callable<?>) withoutAtlas.loadClass(PlayWithoutAtlas.class.getName()).getDeclaredConstructor().newInstance();
            assertEquals("DemeurePanelScreen", play.call());
        }
    }

    /**
     * Runs inside the Atlas-free loader with its own Host in a new temp folder, as the OneWorld
     * host belongs to the outer loader; it returns a String because that loader's Class objects
     * differ from the ones seen here.
     */
    public static final class PlayWithoutAtlas implements Callable<String> {
        @Override
        public String call() throws Exception {
            Host host = new Host(Files.createTempDirectory("demeure-without-atlas"));
            host.run("demeure geste feu");
            host.tick(40);
            assertNotNull(DemeureClientCache.get(OVERWORLD, new ChunkPos(0, 0)));
            pressComma();
            String screen = Host.CLIENT.screen.getClass().getSimpleName();
            Host.CLIENT.disconnect();
            return screen;
        }
    }

    /**
     * A press with no screen open is only handled at the next client tick; inside the open panel a
     * press closes it at once, as the direct pressKey calls show.
     */
    private static void pressComma() {
        Host.CLIENT.pressKey(InputConstants.KEY_COMMA);
        Host.CLIENT.tick();
    }
}
