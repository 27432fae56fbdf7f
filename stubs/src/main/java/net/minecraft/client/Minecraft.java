// Stand-in for the Minecraft client: its level, player and screen; the host presses keys, ticks and renders a frame.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.SkinManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    private final Font font = new Font();
    private final SkinManager skinManager = new SkinManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Each screen gets a fixed 640 by 360 size and no init call here; Minecraft sizes it from the
     * window and initializes it.
     */
    public void setScreen(Screen screen) {
        if (screen != null) {
            screen.width = 640;
            screen.height = 360;
            screen.font = font;
        }
        this.screen = screen;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    /**
     * Only the end-of-tick event fires here; Minecraft's tick also fires the start-of-tick event
     * first.
     */
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void pressKey(int key) {
        KeyEvent event = new KeyEvent(key);
        if (screen != null) {
            screen.keyPressed(event);
            return;
        }
        keyMappings.stream().filter(mapping -> mapping.matches(event)).forEach(mapping -> mapping.clickCount++);
    }

    public void scroll(double amount) {
        if (screen != null) {
            screen.mouseScrolled(0, 0, 0, amount);
        }
    }

    public List<String> render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 0.0F);
        }
        return graphics.texts();
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, this);
        setScreen(null);
        level = null;
        player = null;
    }
}
