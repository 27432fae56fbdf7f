// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, keeps each text with its position.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final List<String> texts = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    /**
     * Font, color and shadow are ignored: the text is recorded with its position, not drawn.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(x + "," + y + " " + text);
    }

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void fakeItem(ItemStack stack, int x, int y) {
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<String> texts() {
        return texts;
    }
}
