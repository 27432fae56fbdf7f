// Stand-in for Minecraft's Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public int width;
    public int height;
    public Font font;

    protected Screen(Component title) {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Always false here: Escape closes nothing, unlike Minecraft's Screen.
     */
    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta) {
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
