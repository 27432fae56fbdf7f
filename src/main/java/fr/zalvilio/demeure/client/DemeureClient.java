/*
 * Client entry point: it binds the comma key to the Demeure panel, toggles that panel on each
 * client tick, empties the cache on disconnect and stores incoming footprint payloads. Payloads
 * are received on the network side but applied through client().execute, so the cache and the
 * Atlas bridge are updated only on the client thread.
 */
package fr.zalvilio.demeure.client;

import com.mojang.blaze3d.platform.InputConstants;

import fr.zalvilio.demeure.DemeureMod;
import fr.zalvilio.demeure.network.DemeureFootprintPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

public final class DemeureClient implements ClientModInitializer {
    private static final KeyMapping.Category DEMEURE_CATEGORY = KeyMapping.Category.register(DemeureMod.id("demeure"));
    private static KeyMapping openPanelKey;

    @Override
    public void onInitializeClient() {
        openPanelKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.demeure.open_panel",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_COMMA,
                DEMEURE_CATEGORY
        ));
        ClientTickEvents.END_CLIENT_TICK.register(DemeureClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> DemeureClientCache.clear());
        ClientPlayNetworking.registerGlobalReceiver(DemeureFootprintPayload.TYPE, (payload, context) ->
                context.client().execute(() -> DemeureClientCache.update(payload)));
    }

    private static void tick(Minecraft client) {
        // Every queued press is drained, and each one toggles the panel unless Atlas claims the
        // comma key, so two presses in one tick open and then close it.
        while (openPanelKey.consumeClick()) {
            if (!DemeureAtlasBridge.shouldAtlasClaimCommaKey()) {
                togglePanel(client);
            }
        }
    }

    static boolean isOpenPanelKey(KeyEvent input) {
        // Returns false before onInitializeClient has created the mapping.
        return openPanelKey != null && openPanelKey.matches(input);
    }

    /**
     * The panel closes only if it is the current screen, and opens only in a world with no screen
     * shown, so it never replaces another screen.
     */
    private static void togglePanel(Minecraft client) {
        if (client.screen instanceof DemeurePanelScreen) {
            client.setScreen(null);
            return;
        }
        if (client.player != null && client.level != null && client.screen == null) {
            client.setScreen(new DemeurePanelScreen());
        }
    }
}
