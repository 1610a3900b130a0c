/*
 * Tests server-side mining persistence by calling ServerPlayerGameMode.handleBlockBreakAction and
 * ticking the server, then reading stored progress from the crack overlays the level keeps. Before
 * each test the live config is reset and a new server, overworld, four stone blocks in a row and a
 * player with a wooden pickaxe are built, so no entries carry over. Tests edit config fields on
 * the live object, and ticks drive decay, expiry, overlay resending, and the distance and
 * eligibility checks.
 */
package com.evdevo.persistentmining.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevo.persistentmining.PersistentMiningConfig;
import com.evdevo.persistentmining.TestGame;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the woven ServerPlayerGameMode and connection as the game's server does. A wooden pickaxe
 * mines stone at 2 / 1.5 / 30 per tick, so ten ticks after the start give progress 0.489, stage 4.
 */
class ServerMiningTest {
    /**
     * About 0.0444 progress per tick; eleven of these, the start plus ten ticks, give 0.489.
     */
    private static final float RATE = 2.0F / 1.5F / 30.0F;
    /**
     * Blocks two to five blocks in front of a player standing at 0.5, 64, 0.5.
     */
    private static final BlockPos A = new BlockPos(0, 64, 2);
    private static final BlockPos B = new BlockPos(1, 64, 2);
    private static final BlockPos C = new BlockPos(2, 64, 2);
    private static final BlockPos D = new BlockPos(3, 64, 2);

    /**
     * Recorded in BeforeAll because the game starts only once, and checked by its own test.
     */
    private static boolean screenRegistered;

    private PersistentMiningConfig config;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeAll
    static void startGame() throws Exception {
        screenRegistered = TestGame.start(Dist.CLIENT).getCustomExtension(IConfigScreenFactory.class).isPresent();
    }

    @BeforeEach
    void newWorld() throws IllegalAccessException {
        this.config = TestGame.resetConfig();
        // A fresh server and level each time, so overlays and stored entries from other tests are
        // gone.
        this.server = new MinecraftServer();
        this.level = this.server.overworld();
        for (BlockPos pos : new BlockPos[] {A, B, C, D}) {
            this.level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        this.player = new ServerPlayer(this.server, this.level, "Alex");
        this.player.setPos(0.5D, 64.0D, 0.5D);
        this.player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));
    }

    private void act(Action action, BlockPos pos) {
        // Every action faces north and passes the same two trailing numbers.
        this.player.gameMode.handleBlockBreakAction(pos, action, Direction.NORTH, 320, 0);
    }

    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            this.server.tickServer();
        }
    }

    private void mineAndAbort(BlockPos pos) {
        this.act(Action.START_DESTROY_BLOCK, pos);
        // Ten ticks after the start leave progress 0.489, so the abort stores stage 4 under a
        // negative id.
        this.tick(10);
        this.act(Action.ABORT_DESTROY_BLOCK, pos);
    }

    /**
     * The overlay other players see for stored progress: a negative breaker id at the position.
     */
    private Optional<Integer> storedStage(BlockPos pos) {
        // Entries under the player's own positive id are skipped, so a block being mined live does
        // not count as stored.
        return this.level.cracks().entrySet().stream()
                .filter(entry -> entry.getKey() < 0 && entry.getValue().pos().equals(pos))
                .map(entry -> entry.getValue().stage())
                .findFirst();
    }

    @Test
    void clientStartRegistersTheConfigScreen() {
        assertTrue(screenRegistered);
    }

    @Test
    void abortStoresProgressAndRestartResumesIt() {
        // The abort moves the stage-4 overlay from the player's id to a stored entry.
        this.mineAndAbort(A);
        assertEquals(Optional.of(4), this.storedStage(A));
        assertFalse(this.level.cracks().containsKey(this.player.getId()));

        this.tick(3);
        this.act(Action.START_DESTROY_BLOCK, A);
        // Restarting after three idle ticks resumes at eleven ticks' worth, about 0.489, and moves
        // the overlay back to the player.
        assertEquals(11 * RATE, this.player.gameMode.getDestroyProgress(), RATE);
        assertEquals(4, this.level.cracks().get(this.player.getId()).stage());
        assertEquals(Optional.empty(), this.storedStage(A));

        // 0.7 is reached after five more ticks, where a fresh start would need fifteen.
        this.tick(5);
        // 0.489 plus five ticks of 0.0444 is about 0.711, enough for the stop to break the block.
        this.act(Action.STOP_DESTROY_BLOCK, A);
        assertTrue(this.level.getBlockState(A).isAir());
    }

    @Test
    void switchingTargetsAndIncompleteStopsStoreProgress() {
        this.act(Action.START_DESTROY_BLOCK, A);
        this.tick(10);
        // Starting on B stores A's progress instead of dropping it.
        this.act(Action.START_DESTROY_BLOCK, B);
        assertEquals(Optional.of(4), this.storedStage(A));

        // A stop below 0.7 leaves a delayed destroy: the mod keeps the progress and cancels it.
        this.tick(5);
        this.act(Action.STOP_DESTROY_BLOCK, B);
        // B had the start plus five ticks, 6 × 0.0444 = 0.267, so its stored stage is 2.
        assertEquals(Optional.of(2), this.storedStage(B));
        assertFalse(this.level.cracks().containsKey(this.player.getId()));
        // Thirty ticks would let a delayed destroy finish, so the stone still standing shows it
        // was cancelled.
        this.tick(30);
        assertFalse(this.level.getBlockState(B).isAir());
    }

    @Test
    void breakingTheBlockClearsItsEntry() {
        this.mineAndAbort(A);
        assertEquals(Optional.of(4), this.storedStage(A));
        // Destroying the block removes its stored overlay.
        assertTrue(this.player.gameMode.destroyBlock(A));
        assertEquals(Optional.empty(), this.storedStage(A));

        this.level.setBlockAndUpdate(A, Blocks.STONE.defaultBlockState());
        this.act(Action.START_DESTROY_BLOCK, A);
        // Stone placed again starts fresh: one tick's 0.0444, not the old progress.
        assertEquals(RATE, this.player.gameMode.getDestroyProgress(), 0.0001F);
    }

    @Test
    void mismatchesDiscardStoredProgress() {
        this.mineAndAbort(A);
        assertEquals(Optional.of(4), this.storedStage(A));
        this.player.setItemInHand(new ItemStack(Items.DIAMOND_PICKAXE));
        this.act(Action.START_DESTROY_BLOCK, A);
        // A diamond pickaxe gives 8 / 1.5 / 30 with nothing added, and the stored entry is
        // dropped.
        assertEquals(8.0F / 1.5F / 30.0F, this.player.gameMode.getDestroyProgress(), 0.0001F);
        assertEquals(Optional.empty(), this.storedStage(A));

        this.player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));
        this.mineAndAbort(B);
        this.level.setBlockAndUpdate(B, Blocks.DIRT.defaultBlockState());
        this.act(Action.START_DESTROY_BLOCK, B);
        // Dirt has hardness 0.5, so the fresh rate 2 / 0.5 / 30 shows the stone's progress was not
        // applied.
        assertEquals(2.0F / 0.5F / 30.0F, this.player.gameMode.getDestroyProgress(), 0.0001F);

        this.mineAndAbort(C);
        this.level.setBlockAndUpdate(C, Blocks.AIR.defaultBlockState());
        // Turning C to air removes its entry on the next tick.
        this.tick(1);
        assertEquals(Optional.empty(), this.storedStage(C));
    }

    @Test
    void anotherToolResumesWhenSameToolIsNotRequired() {
        this.config.requireSameTool = false;
        this.mineAndAbort(A);
        this.player.setItemInHand(new ItemStack(Items.DIAMOND_PICKAXE));
        this.act(Action.START_DESTROY_BLOCK, A);
        // The tolerance is one diamond tick, allowing the stored 0.489 plus up to one tick of the
        // new tool.
        assertEquals(11 * RATE, this.player.gameMode.getDestroyProgress(), 8.0F / 1.5F / 30.0F);
    }

    @Test
    void storedProgressDecaysOneStagePerInterval() {
        // A 1 second delay is 20 ticks and 0.5 seconds per stage is 10 ticks.
        this.config.decayStartDelaySeconds = 1.0D;
        this.config.decaySecondsPerCrackStage = 0.5D;
        this.mineAndAbort(A);
        this.tick(19);
        assertEquals(Optional.of(4), this.storedStage(A));
        this.tick(1);
        // The twentieth tick drops stage 4 to 3; thirty more ticks take three more stages to 0,
        // and ten after that remove the entry.
        assertEquals(Optional.of(3), this.storedStage(A));
        this.tick(30);
        assertEquals(Optional.of(0), this.storedStage(A));
        this.tick(10);
        assertEquals(Optional.empty(), this.storedStage(A));
    }

    @Test
    void withoutDecayProgressExpiresAfterPersistenceSeconds() {
        this.config.enableProgressDecay = false;
        // With decay off, 1 second is 20 ticks: the entry survives 20 ticks and is gone on the
        // 21st.
        this.config.persistenceSeconds = 1.0D;
        this.mineAndAbort(A);
        this.tick(20);
        assertEquals(Optional.of(4), this.storedStage(A));
        this.tick(1);
        assertEquals(Optional.empty(), this.storedStage(A));
    }

    @Test
    void overlaysAreResentEveryTenTicks() {
        this.mineAndAbort(A);
        // Removing the overlay from the level only; the stored entry remains and resends it within
        // ten ticks.
        this.level.cracks().values().removeIf(crack -> crack.pos().equals(A));
        this.tick(10);
        assertEquals(Optional.of(4), this.storedStage(A));
    }

    @Test
    void movingAwayRemovesProgressOnlyWhenResetOnMoveAwayIsOn() {
        this.mineAndAbort(A);
        this.mineAndAbort(B);
        // Twenty blocks away, past both blocks; with reset off one tick keeps A, with it on one
        // tick removes A and B together.
        this.player.setPos(20.5D, 64.0D, 0.5D);
        this.config.resetOnMoveAway = false;
        this.tick(1);
        assertEquals(Optional.of(4), this.storedStage(A));
        this.config.resetOnMoveAway = true;
        this.tick(1);
        assertEquals(Optional.empty(), this.storedStage(A));
        assertEquals(Optional.empty(), this.storedStage(B));
    }

    @Test
    void ineligiblePlayersLoseAllEntries() {
        this.mineAndAbort(A);
        this.mineAndAbort(B);
        assertEquals(Optional.of(4), this.storedStage(B));
        // Creative mode makes the player ineligible, and one tick removes every entry the player
        // has.
        this.player.setGameMode(GameType.CREATIVE);
        this.tick(1);
        assertEquals(Optional.empty(), this.storedStage(A));
        assertEquals(Optional.empty(), this.storedStage(B));
    }

    @Test
    void theCapEvictsTheOldestEntryAndItsOverlay() {
        // With a cap of 2, storing C evicts A, the oldest, along with its overlay.
        this.config.maxStoredBlocksPerPlayer = 2;
        this.mineAndAbort(A);
        this.mineAndAbort(B);
        this.mineAndAbort(C);
        assertEquals(Optional.empty(), this.storedStage(A));
        assertEquals(Optional.of(4), this.storedStage(B));
        assertEquals(Optional.of(4), this.storedStage(C));
    }

    @Test
    void logoutClearsEntriesAndOverlays() {
        this.mineAndAbort(A);
        this.mineAndAbort(B);
        assertEquals(2, this.level.cracks().size());
        // Disconnecting removes both stored entries and their overlays from the level at once.
        this.player.connection.onDisconnect(new DisconnectionDetails(null));
        assertTrue(this.level.cracks().isEmpty());
    }

    @Test
    void disabledModStoresAndRestoresNothing() {
        // While disabled the abort stores nothing, so after re-enabling the start is fresh at one
        // tick's progress.
        this.config.enabled = false;
        this.mineAndAbort(A);
        assertEquals(Optional.empty(), this.storedStage(A));
        this.config.enabled = true;
        this.act(Action.START_DESTROY_BLOCK, A);
        assertEquals(RATE, this.player.gameMode.getDestroyProgress(), 0.0001F);
        this.act(Action.ABORT_DESTROY_BLOCK, A);
        // That one tick, 0.0444, is still stored, as stage 0.
        assertEquals(Optional.of(0), this.storedStage(A));
    }

    @Test
    void debugLoggingShowsStagesStoresAndRestores() {
        // Each message checked below needs debug logging on; stage 4 is logged during the ten
        // ticks of mining.
        this.config.debugLogging = true;
        String log = TestGame.captureLog(() -> {
            this.mineAndAbort(A);
            this.act(Action.START_DESTROY_BLOCK, A);
        });
        assertTrue(log.contains("Server mining stage 4 for player Alex"));
        assertTrue(log.contains("Stored mining progress"));
        assertTrue(log.contains("Restoring stored mining progress"));
    }
}
