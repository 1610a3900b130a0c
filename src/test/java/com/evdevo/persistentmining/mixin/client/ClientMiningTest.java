/*
 * Tests client-side mining persistence by calling MultiPlayerGameMode's start, continue and stop
 * methods and ticking a client built per test. Before each test the live config is reset and a new
 * client, overworld level, two stone blocks, a player with a wooden pickaxe and a game mode are
 * built in that order. Restarting a block returns the progress it starts from, which shows whether
 * stored progress was restored, decayed or discarded; tests edit config fields on the live object
 * between steps.
 */
package com.evdevo.persistentmining.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evdevo.persistentmining.PersistentMiningConfig;
import com.evdevo.persistentmining.TestGame;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the woven MultiPlayerGameMode as the game's client does. A wooden pickaxe adds
 * 2 / 1.5 / 30 per tick on stone, so ten ticks of mining give 0.444, stage 4.
 */
class ClientMiningTest {
    /**
     * About 0.0444 per tick; unlike the server, the start adds none, so ten ticks give 0.444.
     */
    private static final float RATE = 2.0F / 1.5F / 30.0F;
    private static final BlockPos A = new BlockPos(0, 64, 2);
    private static final BlockPos B = new BlockPos(1, 64, 2);

    private PersistentMiningConfig config;
    // No field holds the game mode: JUnit would load its class before the mixins are woven.
    private Minecraft minecraft;

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.start(Dist.CLIENT);
    }

    @BeforeEach
    void newWorld() throws IllegalAccessException {
        this.config = TestGame.resetConfig();
        // A new client per test, so no entries carry over; the game mode is built last, after the
        // level and player it reads.
        this.minecraft = new Minecraft();
        this.minecraft.level = new ClientLevel(Level.OVERWORLD);
        this.minecraft.level.setBlockAndUpdate(A, Blocks.STONE.defaultBlockState());
        this.minecraft.level.setBlockAndUpdate(B, Blocks.STONE.defaultBlockState());
        this.minecraft.player = new LocalPlayer(this.minecraft.level, "Alex");
        this.minecraft.player.setPos(0.5D, 64.0D, 0.5D);
        this.minecraft.player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));
        this.minecraft.gameMode = new MultiPlayerGameMode(this.minecraft);
    }

    private void mine(BlockPos pos, int ticks) {
        // Each loop step continues mining and then ticks the client, so progress grows by one rate
        // per step.
        this.minecraft.gameMode.startDestroyBlock(pos, Direction.NORTH);
        for (int tick = 0; tick < ticks; tick++) {
            this.minecraft.gameMode.continueDestroyBlock(pos, Direction.NORTH);
            this.minecraft.tick();
        }
    }

    private void mineAndStop(BlockPos pos) {
        this.mine(pos, 10);
        // The stop after ten ticks stores 0.444 as stage 4.
        this.minecraft.gameMode.stopDestroyBlock();
    }

    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            this.minecraft.tick();
        }
    }

    /**
     * The progress startDestroyBlock leaves: the stored progress when the mod restored it, else 0.
     */
    private float restart(BlockPos pos) {
        // Leaves the player mining pos, so tests call stopDestroyBlock before working on another
        // block.
        this.minecraft.gameMode.startDestroyBlock(pos, Direction.NORTH);
        return this.minecraft.gameMode.getDestroyProgress();
    }

    @Test
    void stopStoresProgressAndRestartResumesIt() throws ReflectiveOperationException {
        this.mineAndStop(A);
        this.tick(3);
        assertEquals(10 * RATE, this.restart(A), 0.0001F);
        // destroyTicks is private, so reflection reads it; it is restored near 10 alongside the
        // progress.
        Field destroyTicks = MultiPlayerGameMode.class.getDeclaredField("destroyTicks");
        destroyTicks.setAccessible(true);
        assertEquals(10.0F, destroyTicks.getFloat(this.minecraft.gameMode), 1.0F);
        assertEquals(4, this.minecraft.level.cracks().get(this.minecraft.player.getId()).stage());

        // Thirteen more ticks finish it, where a fresh start would need twenty-three.
        this.mine(A, 12);
        assertFalse(this.minecraft.level.getBlockState(A).isAir());
        this.mine(A, 1);
        assertTrue(this.minecraft.level.getBlockState(A).isAir());
    }

    @Test
    void switchingTargetsStoresTheFirst() {
        this.mine(A, 10);
        // One tick on B is enough to store A's ten ticks.
        this.mine(B, 1);
        assertEquals(10 * RATE, this.restart(A), 0.0001F);
    }

    @Test
    void breakingTheBlockClearsItsEntry() {
        this.mineAndStop(A);
        // Destroying A clears its entry, so stone placed again restarts at 0 while B keeps its own
        // entry.
        assertTrue(this.minecraft.gameMode.destroyBlock(A));
        this.minecraft.level.setBlockAndUpdate(A, Blocks.STONE.defaultBlockState());
        assertEquals(0.0F, this.restart(A));
        this.minecraft.gameMode.stopDestroyBlock();
        this.mineAndStop(B);
        assertEquals(10 * RATE, this.restart(B), 0.0001F);
    }

    @Test
    void mismatchesDiscardStoredProgress() {
        this.mineAndStop(A);
        // A different tool discards the entry, so switching back to the wooden pickaxe still gives
        // 0.
        this.minecraft.player.setItemInHand(new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(0.0F, this.restart(A));
        this.minecraft.gameMode.stopDestroyBlock();
        this.minecraft.player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));
        assertEquals(0.0F, this.restart(A));

        this.mineAndStop(B);
        // A changed block state discards the entry the same way, even once stone is back.
        this.minecraft.level.setBlockAndUpdate(B, Blocks.DIRT.defaultBlockState());
        assertEquals(0.0F, this.restart(B));
        this.minecraft.gameMode.stopDestroyBlock();
        this.minecraft.level.setBlockAndUpdate(B, Blocks.STONE.defaultBlockState());
        assertEquals(0.0F, this.restart(B));
        this.minecraft.gameMode.stopDestroyBlock();

        // With requireSameTool off, the diamond pickaxe resumes the wooden pickaxe's 0.444.
        this.config.requireSameTool = false;
        this.mineAndStop(A);
        this.minecraft.player.setItemInHand(new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(10 * RATE, this.restart(A), 0.0001F);
    }

    @Test
    void storedProgressDecaysByCrackStage() {
        // A 20-tick delay and 10 ticks per stage: after exactly 20 ticks one stage is gone, 0.444
        // − 0.1 = 0.344.
        this.config.decayStartDelaySeconds = 1.0D;
        this.config.decaySecondsPerCrackStage = 0.5D;
        this.mineAndStop(A);
        this.tick(20);
        assertEquals(10 * RATE - 0.1F, this.restart(A), 0.0001F);
    }

    @Test
    void withoutDecayProgressExpiresAfterPersistenceSeconds() {
        // Persistence of 1 second keeps progress at 20 ticks and loses it at 21.
        this.config.enableProgressDecay = false;
        this.config.persistenceSeconds = 1.0D;
        this.mineAndStop(A);
        this.tick(20);
        assertEquals(10 * RATE, this.restart(A), 0.0001F);
        this.minecraft.gameMode.stopDestroyBlock();
        this.mineAndStop(B);
        this.tick(21);
        assertEquals(0.0F, this.restart(B));
    }

    @Test
    void movingAwayAndIneligiblePlayersClearProgress() {
        // With reset off, a one-tick trip twenty blocks away and back keeps the entry.
        this.config.resetOnMoveAway = false;
        this.mineAndStop(A);
        this.minecraft.player.setPos(20.5D, 64.0D, 0.5D);
        this.tick(1);
        this.minecraft.player.setPos(0.5D, 64.0D, 0.5D);
        assertEquals(10 * RATE, this.restart(A), 0.0001F);
        this.minecraft.gameMode.stopDestroyBlock();

        // With reset on, the same trip clears it, even though the player is back before
        // restarting.
        this.config.resetOnMoveAway = true;
        this.mineAndStop(A);
        this.minecraft.player.setPos(20.5D, 64.0D, 0.5D);
        this.tick(1);
        this.minecraft.player.setPos(0.5D, 64.0D, 0.5D);
        assertEquals(0.0F, this.restart(A));
        this.minecraft.gameMode.stopDestroyBlock();

        this.mineAndStop(B);
        // One tick in creative clears the entry, and returning to survival does not bring it back.
        this.minecraft.player.setGameMode(GameType.CREATIVE);
        this.tick(1);
        this.minecraft.player.setGameMode(GameType.SURVIVAL);
        assertEquals(0.0F, this.restart(B));
    }

    @Test
    void disabledModStoresAndRestoresNothing() {
        // While disabled nothing is stored for A; once enabled again, B stores and resumes
        // normally.
        this.config.enabled = false;
        this.mineAndStop(A);
        this.config.enabled = true;
        assertEquals(0.0F, this.restart(A));
        this.minecraft.gameMode.stopDestroyBlock();
        this.mineAndStop(B);
        assertEquals(10 * RATE, this.restart(B), 0.0001F);
    }

    @Test
    void debugLoggingShowsStagesStoresAndRestores() {
        // Each checked message needs debug logging; stage 4 is logged while mining reaches 0.444.
        this.config.debugLogging = true;
        String log = TestGame.captureLog(() -> {
            this.mineAndStop(A);
            this.restart(A);
        });
        assertTrue(log.contains("Client mining stage 4 at"));
        assertTrue(log.contains("Client stored mining progress"));
        assertTrue(log.contains("Client restored progress"));
    }
}
