/*
 * Checks that PlatformMethods.getCurrentTarget returns exactly the lowercase string "neoforge"
 * when the tests run in this build.
 */
package architectury_inject_PersistentMiningArchitectury_common_c7d03371f7cb4694bd32d27ec798e4dc_c093002d0db19b63bfa88d2051dba73098ec71884bbe62f2c015cb07d838aab9persistent_miningcommon100devjar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlatformMethodsTest {
    @Test
    void theBuildTargetsNeoForge() {
        assertEquals("neoforge", PlatformMethods.getCurrentTarget());
    }
}
