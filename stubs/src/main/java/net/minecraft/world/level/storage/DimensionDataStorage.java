// Stand-in for Minecraft's DimensionDataStorage: saved data as files read and written through their codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, this::load);
    }

    @SuppressWarnings("unchecked")
    public void saveAll() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                write(file(type), ((Codec<SavedData>) type.codec()).encode(data));
                data.setDirty(false);
            }
        });
    }

    private SavedData load(SavedDataType<?> type) {
        Path file = file(type);
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        // Files hold the codec's output through Java object serialization rather than Minecraft's
        // compressed NBT, and no data fixing is applied on load.
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            return type.codec().decode(in.readObject());
        } catch (IOException | ClassNotFoundException exception) {
            throw new IllegalStateException("Could not read " + file, exception);
        }
    }

    private static void write(Path file, Object tree) {
        try {
            Files.createDirectories(file.getParent());
            try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                out.writeObject(tree);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().namespace()).resolve(type.id().path() + ".dat");
    }
}
