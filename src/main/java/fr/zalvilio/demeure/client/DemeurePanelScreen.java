/*
 * Draws a full-screen, non-pausing panel that shows the footprint data the client has cached for
 * the player's current chunk and for nearby chunks. Each frame, extractRenderState reads the
 * dimension, chunk, current day and nearest entries from DemeureClientCache, works out a
 * margin-based layout from the screen size, and hands each region to one draw helper. The
 * influence table scrolls through the scrollOffset field: mouseScrolled only keeps it at zero or
 * above, and drawInfluences clamps the upper end while rendering. Row icons try a player skin face
 * first, then a spawn egg, then a one-letter mark.
 */
package fr.zalvilio.demeure.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import fr.zalvilio.demeure.network.DemeureFootprintPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ChunkPos;

public final class DemeurePanelScreen extends Screen {
    /**
     * Colours are ARGB ints, so the top byte is alpha; for example, 0xAA gives the backdrop
     * roughly two-thirds opacity.
     */
    private static final int BACKDROP = 0xAA020406;
    private static final int PANEL = 0xDD071013;
    private static final int PANEL_SOFT = 0x990B171B;
    private static final int BORDER = 0x99B8D7DD;
    private static final int TEXT = 0xFFE8EEF2;
    private static final int MUTED = 0xFFB8C6CC;
    private static final int FAINT = 0xFF80949C;
    private static final int BAR_BACK = 0x661D3035;
    private static final int WARNING = 0xFFFFD37D;
    /**
     * Every influence row is this tall; drawInfluences uses it to count visible rows and
     * drawInfluenceRow uses it for the tinted background.
     */
    private static final int ROW_HEIGHT = 30;
    private static final int PLAYER_ICON_SIZE = 18;
    private static final int ENTITY_ICON_SIZE = 18;
    /**
     * Horizontal space kept at the left of each row for the icon, so names start after it.
     */
    private static final int ICON_COLUMN_WIDTH = 24;
    /**
     * Number of nearby chunk entries requested from the cache; the current chunk may be among
     * them, and drawNearby skips it.
     */
    private static final int NEARBY_LIMIT = 10;
    /**
     * Shared by all instances, with one skin lookup per UUID and profile name pair, so each frame
     * reuses the same lookup instead of creating a new one.
     */
    private static final Map<SkinKey, Supplier<PlayerSkin>> SKIN_LOOKUPS = new HashMap<>();

    /**
     * Index of the first influence row shown; it is never negative and is limited to the last full
     * page inside drawInfluences.
     */
    private int scrollOffset;

    public DemeurePanelScreen() {
        super(Component.literal("Demeure"));
    }

    /**
     * Returns false so the game keeps running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Closes on Escape or when DemeureClient.isOpenPanelKey accepts the event, and consumes
        // the key; any other key goes to the default Screen handling.
        if (event.key() == InputConstants.KEY_ESCAPE || DemeureClient.isOpenPanelKey(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the sign of the wheel delta counts, so each notch moves one row, and scrolling up
        // lowers the offset. The upper bound is applied in drawInfluences, because the row count
        // is only known there.
        scrollOffset = Math.max(0, scrollOffset - (int) Math.signum(scrollY));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
        Minecraft client = Minecraft.getInstance();
        // Without a player or level there is no chunk or dimension to look up, so the screen
        // closes itself instead of drawing.
        if (client.player == null || client.level == null) {
            onClose();
            return;
        }

        String dimension = client.level.dimension().identifier().toString();
        ChunkPos currentChunk = client.player.chunkPosition();
        DemeureFootprintPayload.ChunkEntry current = DemeureClientCache.get(dimension, currentChunk);
        long currentDay = DemeureClientCache.currentDay(dimension);
        List<DemeureFootprintPayload.ChunkEntry> nearby = DemeureClientCache.nearest(dimension, currentChunk, NEARBY_LIMIT);

        graphics.fill(0, 0, this.width, this.height, BACKDROP);

        // The margin is a 24th of the width, clamped to 14..28; for a width of 480 it is 20, which
        // gives a content width of 440.
        int margin = Math.max(14, Math.min(28, this.width / 24));
        int contentX = margin;
        int contentY = margin;
        int contentWidth = this.width - margin * 2;
        int contentHeight = this.height - margin * 2;
        // The summary column is a third of the content width, clamped to 210..270; with a content
        // width of 440 that is 146, which rises to 210.
        int summaryWidth = Math.min(270, Math.max(210, contentWidth / 3));
        int gap = 10;
        int detailX = contentX + summaryWidth + gap;
        // The detail column takes whatever width is left, but never less than 180; for the example
        // above it is 440 - 210 - 10 = 220, starting at x = 240.
        int detailWidth = Math.max(180, contentWidth - summaryWidth - gap);

        drawPanel(graphics, contentX, contentY, contentWidth, contentHeight);
        drawHeader(graphics, this.font, contentX, contentY, contentWidth, currentChunk, dimension, currentDay);
        drawSummary(graphics, this.font, contentX + 10, contentY + 42, summaryWidth - 20, currentChunk, current, currentDay);
        // The influence table fills the detail column down to 116 px above the bottom, which
        // leaves room for the 54 px nearby strip and the footer below it.
        drawInfluences(graphics, this.font, detailX, contentY + 42, detailWidth - 10, contentHeight - 116, current, currentDay);
        drawNearby(graphics, this.font, detailX, contentY + contentHeight - 66, detailWidth - 10, nearby, currentChunk);
        drawFooter(graphics, this.font, contentX, contentY + contentHeight - 18, contentWidth);
    }

    private static void drawHeader(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, ChunkPos chunk, String dimension, long currentDay) {
        graphics.text(font, "Demeure", x + 12, y + 10, TEXT, false);
        String context = "Chunk " + chunk.x() + ", " + chunk.z() + "  |  " + shortDimension(dimension) + "  |  Jour " + currentDay;
        // The context line is cut to 72 characters and right-aligned, keeping 12 px from the panel
        // edge by subtracting its drawn width.
        graphics.text(font, trim(context, 72), x + width - 12 - font.width(trim(context, 72)), y + 10, MUTED, false);
        graphics.fill(x + 10, y + 30, x + width - 10, y + 31, 0x55B8D7DD);
    }

    /**
     * Fills a 230 px tall box with the current chunk's coordinates and metrics. When there are no
     * influences it shows a neutral state and a hint instead.
     */
    private static void drawSummary(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, ChunkPos chunk, DemeureFootprintPayload.ChunkEntry entry, long currentDay) {
        drawSubPanel(graphics, x, y, width, 230);
        graphics.text(font, "Chunk actuel", x + 10, y + 9, TEXT, false);
        graphics.text(font, "Coordonnees: " + chunk.x() + ", " + chunk.z(), x + 10, y + 27, MUTED, false);

        if (entry == null || entry.influences().isEmpty()) {
            graphics.text(font, "Etat: neutre", x + 10, y + 48, WARNING, false);
            graphics.text(font, trim("Aucune empreinte recue. Vis, cultive, dors ou nourris ici.", 34), x + 10, y + 66, MUTED, false);
            return;
        }

        // The first influence in the list is reported as the leader, so the panel follows whatever
        // order the entry's list holds.
        DemeureFootprintPayload.InfluenceEntry leader = entry.influences().getFirst();
        drawMetric(graphics, font, x + 10, y + 48, "Etat", entry.state());
        drawMetric(graphics, font, x + 10, y + 66, "Ancrage", entry.tier());
        drawMetric(graphics, font, x + 10, y + 84, "Score total", formatScore(entry.totalScore()));
        drawMetric(graphics, font, x + 10, y + 102, "Leader", trim(leader.label(), 20) + " " + percent(leader.percentage()));
        drawMetric(graphics, font, x + 10, y + 120, "Influences", Integer.toString(entry.influences().size()));

        // Group bars start below the five metric lines, 15 px apart; groupShares returns at most
        // five, so the last bar sits at y + 206, inside the 230 px box.
        int groupY = y + 146;
        for (GroupShare group : groupShares(entry)) {
            drawCompactBar(graphics, font, x + 10, groupY, width - 20, group.label(), group.percentage(), group.color());
            groupY += 15;
        }
    }

    /**
     * Draws the table header, then only the rows that fit the given height, starting at
     * scrollOffset. A range hint like "4-8/10" appears when the list overflows.
     */
    private void drawInfluences(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, int height, DemeureFootprintPayload.ChunkEntry entry, long currentDay) {
        drawSubPanel(graphics, x, y, width, height);
        graphics.text(font, "Qui demeure ici", x + 10, y + 9, TEXT, false);
        graphics.text(font, "Nom", x + 10 + ICON_COLUMN_WIDTH, y + 27, FAINT, false);
        graphics.text(font, "Type", x + Math.max(128, width / 4), y + 27, FAINT, false);
        graphics.text(font, "%", x + width - 160, y + 27, FAINT, false);
        graphics.text(font, "Score", x + width - 110, y + 27, FAINT, false);
        graphics.text(font, "Jours", x + width - 58, y + 27, FAINT, false);

        if (entry == null || entry.influences().isEmpty()) {
            graphics.text(font, "Aucune donnee pour ce chunk.", x + 10, y + 49, MUTED, false);
            return;
        }

        List<DemeureFootprintPayload.InfluenceEntry> influences = entry.influences();
        // The 45 px header area is taken off first; for a height of 200 this gives (200 - 45) / 30
        // = 5 rows, and at least one row is always drawn.
        int availableRows = Math.max(1, (height - 45) / ROW_HEIGHT);
        int maxScroll = Math.max(0, influences.size() - availableRows);
        // The clamped value is written back to the field, so scrolling past the end does not build
        // up extra offset that would later need undoing.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
        int start = scrollOffset;
        int end = Math.min(influences.size(), start + availableRows);

        for (int index = start; index < end; index++) {
            DemeureFootprintPayload.InfluenceEntry influence = influences.get(index);
            // Rows are placed relative to the first visible index, so the first shown row is
            // always at y + 45, whatever the offset.
            int rowY = y + 45 + (index - start) * ROW_HEIGHT;
            drawInfluenceRow(graphics, font, x + 10, rowY, width - 20, influence, currentDay);
        }

        if (maxScroll > 0) {
            String hint = (start + 1) + "-" + end + "/" + influences.size();
            graphics.text(font, hint, x + width - 10 - font.width(hint), y + height - 12, FAINT, false);
        }
    }

    /**
     * Draws one row: a faint tint in the group colour, the icon, the name, type, percentage,
     * score, active days, and how long ago it was last seen. A progress bar under the numeric
     * columns shows the percentage.
     */
    private static void drawInfluenceRow(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, DemeureFootprintPayload.InfluenceEntry influence, long currentDay) {
        int color = colorFor(influence.type());
        // y is the text line, and the row box starts 7 px above it, so the box spans y - 7 to y +
        // 23 and the bar at y + 15 sits inside it.
        int rowTop = y - 7;
        int nameX = x + ICON_COLUMN_WIDTH;
        int typeX = x + Math.max(118, width / 4);
        int percentX = x + width - 160;
        int scoreX = x + width - 110;
        int daysX = x + width - 58;
        String lastSeen = lastSeen(influence, currentDay);

        // An alpha of 0.06 turns, for example, the animal colour 0xFFB9E9A9 into 0x0FB9E9A9, a
        // barely visible tint.
        graphics.fill(x - 2, rowTop, x + width + 2, rowTop + ROW_HEIGHT, withAlpha(color, 0.06F));

        drawInfluenceIcon(graphics, font, influence, x, rowTop, color);
        // A blank label falls back to the French type label, and the text is cut to 20 characters.
        graphics.text(font, trim(influence.label().isBlank() ? typeLabel(influence.type()) : influence.label(), 20), nameX, y, color, false);
        graphics.text(font, typeLabel(influence.type()), typeX, y, MUTED, false);
        graphics.text(font, percent(influence.percentage()), percentX, y, TEXT, false);
        graphics.text(font, formatScore(influence.effectiveScore()), scoreX, y, MUTED, false);
        graphics.text(font, influence.activeDays() + "j", daysX, y, MUTED, false);
        graphics.text(font, lastSeen, daysX + 32, y, FAINT, false);

        int barX = percentX;
        int barY = y + 15;
        // The bar runs from the percentage column to the row's right edge, with a width of at
        // least 32 px.
        int barWidth = Math.max(32, width - (barX - x));
        graphics.fill(barX, barY, barX + barWidth, barY + 3, BAR_BACK);
        // The filled length is the width times percentage / 100, rounded; 50% of a 160 px bar
        // fills 80 px.
        graphics.fill(barX, barY, barX + Math.round(barWidth * (float)(influence.percentage() / 100.0)), barY + 3, withAlpha(color, 0.82F));
    }

    /**
     * Picks an icon in order of preference: a player skin face, then the spawn egg for the entity
     * id, then a single letter. It stops at the first that succeeds.
     */
    private static void drawInfluenceIcon(GuiGraphicsExtractor graphics, Font font, DemeureFootprintPayload.InfluenceEntry influence, int x, int rowTop, int color) {
        Minecraft client = Minecraft.getInstance();
        Identifier skin = playerSkinTexture(client, influence);
        if (skin != null) {
            // Centres the 18 px icon vertically in the 30 px row, giving a 6 px offset from the
            // row top.
            int playerY = rowTop + (ROW_HEIGHT - PLAYER_ICON_SIZE) / 2;
            drawPlayerSkinIcon(graphics, skin, x, playerY, color);
            return;
        }

        int entityY = rowTop + (ROW_HEIGHT - ENTITY_ICON_SIZE) / 2;
        if (drawSpawnEggIcon(graphics, client, visualId(influence), x, entityY, ENTITY_ICON_SIZE)) {
            return;
        }

        String mark = fallbackIconText(influence);
        drawFloatingIconText(graphics, font, mark, x + ENTITY_ICON_SIZE / 2, rowTop, color);
    }

    // Face layer first, then the hat overlay on top.
    private static void drawPlayerSkinIcon(GuiGraphicsExtractor graphics, Identifier skin, int x, int y, int color) {
        // Copies the 8x8 region at (8, 8) of the 64x64 skin texture, scaled to 18 px; the second
        // blit takes the same-sized region at (40, 8).
        graphics.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 8.0F, 8.0F, PLAYER_ICON_SIZE, PLAYER_ICON_SIZE, 8, 8, 64, 64);
        graphics.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 40.0F, 8.0F, PLAYER_ICON_SIZE, PLAYER_ICON_SIZE, 8, 8, 64, 64);
    }

    private static void drawFloatingIconText(GuiGraphicsExtractor graphics, Font font, String text, int centerX, int rowTop, int color) {
        // The "?" mark is drawn in white; any other letter uses the group colour.
        int textColor = "?".equals(text) ? 0xFFFFFFFF : color;
        int textX = centerX - font.width(text) / 2;
        int textY = rowTop + 11;
        // A dark copy one pixel down and right is drawn first, so the coloured letter drawn next
        // stands out against any background.
        graphics.text(font, text, textX + 1, textY + 1, 0xDD000000, false);
        graphics.text(font, text, textX, textY, textColor, true);
    }

    /**
     * Returns null for non-player influences or when no UUID can be found. The local player gets
     * their own skin directly; anyone else goes through a cached skin-manager lookup.
     */
    private static Identifier playerSkinTexture(Minecraft client, DemeureFootprintPayload.InfluenceEntry influence) {
        if (!isPlayerInfluence(influence)) {
            return null;
        }

        UUID uuid = playerUuid(client, influence);
        if (uuid == null) {
            return null;
        }

        if (client.player != null && uuid.equals(client.player.getUUID())) {
            return client.player.getSkin().body().texturePath();
        }

        // The key includes the name, so the same UUID under a different label creates a separate
        // lookup.
        SkinKey key = new SkinKey(uuid, profileName(influence.label()));
        Supplier<PlayerSkin> lookup = SKIN_LOOKUPS.computeIfAbsent(
                key,
                skinKey -> client.getSkinManager().createLookup(new GameProfile(skinKey.uuid(), skinKey.name()), false)
        );
        PlayerSkin skin = lookup.get();
        // If the lookup has no skin yet, the default skin for that UUID is used, so a texture is
        // always returned once a UUID is known.
        return (skin == null ? DefaultPlayerSkin.get(uuid) : skin).body().texturePath();
    }

    /**
     * An explicit visualType wins; otherwise the influence type maps to player, entity or group,
     * and unknown types pass through unchanged.
     */
    private static String visualType(DemeureFootprintPayload.InfluenceEntry influence) {
        if (!influence.visualType().isBlank()) {
            return influence.visualType();
        }
        return switch (influence.type()) {
            case "player" -> "player";
            case "animal" -> "entity";
            case "free_animals" -> "entity";
            case "villagers" -> "entity";
            case "monsters" -> "entity";
            case "nature" -> "group";
            default -> influence.type();
        };
    }

    /**
     * An explicit visualId wins. Otherwise creature types use their id only if it looks like a
     * namespaced id, falling back to a fixed entity, and nature maps to the "nature" marker.
     */
    private static String visualId(DemeureFootprintPayload.InfluenceEntry influence) {
        if (!influence.visualId().isBlank()) {
            return influence.visualId();
        }
        return switch (influence.type()) {
            case "animal" -> entityOrFallback(influence.id(), "minecraft:cow");
            case "free_animals" -> entityOrFallback(influence.id(), "minecraft:cow");
            case "villagers" -> entityOrFallback(influence.id(), "minecraft:villager");
            case "monsters" -> entityOrFallback(influence.id(), "minecraft:zombie");
            case "nature" -> "nature";
            default -> influence.id();
        };
    }

    private static String entityOrFallback(String value, String fallback) {
        // Accepts any value containing a colon, such as "minecraft:pig"; a plain "pig" or null
        // gives the fallback.
        return value != null && value.contains(":") ? value : fallback;
    }

    private static boolean isPlayerInfluence(DemeureFootprintPayload.InfluenceEntry influence) {
        return "player".equals(visualType(influence)) || "player".equals(influence.type());
    }

    /**
     * Tries to read a UUID from the visual id, then the id, then the label. As a last step it
     * matches the label, ignoring case, against the local player's name.
     */
    private static UUID playerUuid(Minecraft client, DemeureFootprintPayload.InfluenceEntry influence) {
        UUID uuid = parseUuid(visualId(influence));
        if (uuid != null) {
            return uuid;
        }
        uuid = parseUuid(influence.id());
        if (uuid != null) {
            return uuid;
        }
        uuid = parseUuid(influence.label());
        if (uuid != null) {
            return uuid;
        }
        if (client.player != null && influence.label().equalsIgnoreCase(client.player.getName().getString())) {
            return client.player.getUUID();
        }
        return null;
    }

    private static boolean drawSpawnEggIcon(GuiGraphicsExtractor graphics, Minecraft client, String entityId, int x, int y, int size) {
        ItemStack stack = spawnEggStack(entityId);
        if (stack.isEmpty()) {
            return false;
        }
        // The icon size is clamped to 10..18 and scaled against the 16 px item size; with a size
        // of 18 the scale is 1.125 and there is no centring offset.
        int itemSize = Math.max(10, Math.min(size, 18));
        float scale = itemSize / 16.0F;
        int itemX = x + (size - itemSize) / 2;
        int itemY = y + (size - itemSize) / 2;
        // The pose is pushed and popped around the scaled translation, so later drawing is not
        // affected by it.
        graphics.pose().pushMatrix();
        graphics.pose().translate(itemX, itemY);
        graphics.pose().scale(scale, scale);
        graphics.fakeItem(stack, 0, 0);
        graphics.pose().popMatrix();
        return true;
    }

    /**
     * Returns an empty stack when the id does not parse, names no registered entity type, or the
     * type has no spawn egg, which sends drawInfluenceIcon on to the letter fallback.
     */
    private static ItemStack spawnEggStack(String entityId) {
        Identifier id = Identifier.tryParse(entityId);
        if (id == null) {
            return ItemStack.EMPTY;
        }
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
        if (type == null) {
            return ItemStack.EMPTY;
        }
        return SpawnEggItem.byId(type)
                .map(Holder::value)
                .map(ItemStack::new)
                .orElse(ItemStack.EMPTY);
    }

    private static String fallbackIconText(DemeureFootprintPayload.InfluenceEntry influence) {
        // Nature groups get the "?" mark; anything else gets the uppercased first letter of its
        // label, or of its type label when the label is blank.
        if ("group".equals(visualType(influence)) && "nature".equals(visualId(influence))) {
            return "?";
        }
        String label = influence.label().isBlank() ? typeLabel(influence.type()) : influence.label();
        return label.isBlank() ? "?" : label.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /**
     * Lays out up to four received neighbour chunks on one line, each as "[x,z] leader percent",
     * or a waiting message when the cache returned nothing.
     */
    private static void drawNearby(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, List<DemeureFootprintPayload.ChunkEntry> chunks, ChunkPos current) {
        drawSubPanel(graphics, x, y, width, 54);
        graphics.text(font, "Chunks proches recus", x + 10, y + 8, TEXT, false);

        if (chunks.isEmpty()) {
            graphics.text(font, "En attente de synchronisation serveur.", x + 10, y + 27, MUTED, false);
            return;
        }

        int textX = x + 10;
        int textY = y + 27;
        int shown = 0;
        for (DemeureFootprintPayload.ChunkEntry chunk : chunks) {
            // The current chunk is already covered by the summary, so it is skipped and does not
            // count toward the four shown.
            if (chunk.chunkX() == current.x() && chunk.chunkZ() == current.z()) {
                continue;
            }
            String leader = chunk.influences().isEmpty()
                    ? "neutre"
                    : trim(chunk.influences().getFirst().label(), 14) + " " + percent(chunk.influences().getFirst().percentage());
            String label = "[" + chunk.chunkX() + "," + chunk.chunkZ() + "] " + leader;
            graphics.text(font, trim(label, 28), textX, textY, MUTED, false);
            // Each cell is given 118 px; the loop also stops when the next cell's first 100 px
            // would cross the panel's right edge.
            textX += 118;
            shown++;
            if (shown >= 4 || textX + 100 > x + width) {
                break;
            }
        }
    }

    private static void drawFooter(GuiGraphicsExtractor graphics, Font font, int x, int y, int width) {
        String footer = "? ou Echap: fermer  |  Molette: parcourir les influences";
        graphics.text(font, footer, x + width / 2 - font.width(footer) / 2, y, FAINT, false);
    }

    /**
     * Labels and values use two fixed columns 72 px apart, and values are cut to 26 characters.
     */
    private static void drawMetric(GuiGraphicsExtractor graphics, Font font, int x, int y, String label, String value) {
        graphics.text(font, label + ":", x, y, FAINT, false);
        graphics.text(font, trim(value, 26), x + 72, y, TEXT, false);
    }

    /**
     * The bar fills the space between an 82 px label column and the right-aligned percentage; with
     * a width of 190 and a 20 px "45%", it is 190 - 82 - 20 - 8 = 80 px, with at least 30 px.
     */
    private static void drawCompactBar(GuiGraphicsExtractor graphics, Font font, int x, int y, int width, String label, double percentage, int color) {
        String percent = percent(percentage);
        int labelWidth = 82;
        int percentWidth = font.width(percent);
        int barX = x + labelWidth;
        int barWidth = Math.max(30, width - labelWidth - percentWidth - 8);
        graphics.text(font, label, x, y, color, false);
        graphics.fill(barX, y + 3, barX + barWidth, y + 8, BAR_BACK);
        graphics.fill(barX, y + 3, barX + Math.round(barWidth * (float)(percentage / 100.0)), y + 8, withAlpha(color, 0.8F));
        graphics.text(font, percent, x + width - percentWidth, y, MUTED, false);
    }

    private static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL);
        graphics.outline(x, y, width, height, BORDER);
    }

    private static void drawSubPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL_SOFT);
        graphics.outline(x, y, width, height, 0x55B8D7DD);
    }

    /**
     * Adds up percentages per group, keeping the order groups first appear in. Each sum is capped
     * at 100 and the list is sorted from largest to smallest; because the sort is stable, ties
     * keep their first-seen order. At most five groups are returned.
     */
    private static List<GroupShare> groupShares(DemeureFootprintPayload.ChunkEntry entry) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (DemeureFootprintPayload.InfluenceEntry influence : entry.influences()) {
            sums.merge(groupKey(influence.type()), influence.percentage(), Double::sum);
        }

        List<GroupShare> groups = new ArrayList<>();
        for (Map.Entry<String, Double> sum : sums.entrySet()) {
            groups.add(new GroupShare(groupLabel(sum.getKey()), Math.min(100.0, sum.getValue()), groupColor(sum.getKey())));
        }
        groups.sort((left, right) -> Double.compare(right.percentage(), left.percentage()));
        return groups.stream().limit(5).toList();
    }

    /**
     * Folds influence types into display groups; animal and free_animals share a group, and any
     * unknown type counts as "other".
     */
    private static String groupKey(String type) {
        return switch (type) {
            case "player" -> "players";
            case "animal" -> "animals";
            case "free_animals" -> "animals";
            case "villagers" -> "villagers";
            case "monsters" -> "monsters";
            case "nature" -> "nature";
            default -> "other";
        };
    }

    private static String groupLabel(String group) {
        return switch (group) {
            case "players" -> "Joueurs";
            case "animals" -> "Animaux";
            case "villagers" -> "Habitants";
            case "monsters" -> "Monstres";
            case "nature" -> "Nature";
            default -> "Autres";
        };
    }

    private static int groupColor(String group) {
        return switch (group) {
            case "players" -> 0xFFEDEFD8;
            case "animals" -> 0xFFB9E9A9;
            case "villagers" -> 0xFFFFD37D;
            case "monsters" -> 0xFFFF8F86;
            case "nature" -> 0xFF9DD7B2;
            default -> 0xFFE6EEF2;
        };
    }

    /**
     * A type's colour is its group's colour, so rows and summary bars for the same group match.
     */
    private static int colorFor(String type) {
        return groupColor(groupKey(type));
    }

    private static String typeLabel(String type) {
        return switch (type) {
            case "player" -> "Joueur";
            case "animal" -> "Animal";
            case "free_animals" -> "Animaux libres";
            case "villagers" -> "Habitants";
            case "monsters" -> "Monstres";
            case "nature" -> "Nature";
            default -> "Presence";
        };
    }

    private static String lastSeen(DemeureFootprintPayload.InfluenceEntry influence, long currentDay) {
        // Negative gaps are clamped to zero; with a current day of 12 and a last day of 9 the
        // result is "-3j", and a gap of zero reads "aujourd'hui".
        long delta = Math.max(0L, currentDay - influence.lastDay());
        if (delta == 0L) {
            return "aujourd'hui";
        }
        return "-" + delta + "j";
    }

    private static String shortDimension(String dimension) {
        int colon = dimension.indexOf(':');
        // Removes the namespace, so "minecraft:overworld" becomes "overworld"; a string without a
        // colon is returned unchanged.
        return colon >= 0 ? dimension.substring(colon + 1) : dimension;
    }

    /**
     * Returns null for null, blank or badly formed text instead of throwing, which lets playerUuid
     * try the next source.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private static String profileName(String label) {
        // A blank label becomes "Resident" and longer names are cut to 16 characters, the length
        // allowed for a game profile name.
        String value = label == null || label.isBlank() ? "Resident" : label;
        return value.length() > 16 ? value.substring(0, 16) : value;
    }

    private static String percent(double value) {
        // Rounds to a whole number with a root-locale format, so 33.4 gives "33%".
        return String.format(Locale.ROOT, "%.0f%%", value);
    }

    private static String formatScore(double value) {
        // Values from 1000 upward are shown in thousands, so 1530 gives "1.5k"; 12.34 gives
        // "12.3".
        if (value >= 1000.0) {
            return String.format(Locale.ROOT, "%.1fk", value / 1000.0);
        }
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Longer text is cut to maxLength - 1 characters, trailing spaces are removed, and a period is
     * added; trim("Bonjour le monde", 8) gives "Bonjour.".
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 1)).stripTrailing() + ".";
    }

    private static int withAlpha(int color, float alpha) {
        // The float alpha is scaled to 0..255 and replaces the top byte; 0.82 becomes 209, or
        // 0xD1.
        int channel = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (channel << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One summary bar: a group label, a percentage capped at 100, and the group colour.
     */
    private record GroupShare(String label, double percentage, int color) {
    }

    /**
     * Cache key for SKIN_LOOKUPS, made of the UUID and the trimmed profile name.
     */
    private record SkinKey(UUID uuid, String name) {
    }
}
