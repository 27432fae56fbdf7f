/*
 * Common entry point: at mod load it registers the footprint payload type, then the commands, then
 * the server events, and logs one startup line.
 */
package fr.zalvilio.demeure;

import fr.zalvilio.demeure.command.DemeureCommands;
import fr.zalvilio.demeure.network.DemeureFootprintSync;
import fr.zalvilio.demeure.server.DemeureEvents;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DemeureMod implements ModInitializer {
    public static final String MOD_ID = "demeure";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds identifiers in the mod's own namespace, e.g. id("demeure") gives "demeure:demeure".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The payload type is registered before the commands and events that follow it are wired
        // up.
        DemeureFootprintSync.registerPayloadType();
        DemeureCommands.register();
        DemeureEvents.register();
        LOGGER.info("Demeure charge: les chunks gardent une empreinte d'habitation.");
    }
}
