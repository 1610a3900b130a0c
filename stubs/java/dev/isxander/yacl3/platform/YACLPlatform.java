// Stand-in for YACL 3's YACLPlatform: the game folder is the working directory.
package dev.isxander.yacl3.platform;

import java.nio.file.Path;

public final class YACLPlatform {
    private YACLPlatform() {
    }

    public static Path getConfigDir() {
        return Path.of("config");
    }
}
