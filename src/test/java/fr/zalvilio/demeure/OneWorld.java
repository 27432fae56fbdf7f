package fr.zalvilio.demeure;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Test helper: each test plays in a new world folder, with Alex on the stand-in host.
abstract class OneWorld {
    /**
     * A new folder per test keeps saved footprints from leaking between tests.
     */
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(world);
    }
}
