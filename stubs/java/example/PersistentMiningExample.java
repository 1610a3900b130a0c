// The README's example: does the host's part (the game's server and client) around the mod, and prints what the mod computed.
package example;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

public final class PersistentMiningExample {
    private static final BlockPos STONE = new BlockPos(0, 64, 2);

    private PersistentMiningExample() {
    }

    public static void main(String[] args) throws Exception {
        StandInLoader.start(Dist.CLIENT, "com.evdevo.persistentmining.neoforge.PersistentMiningNeoForge");
        runServer();
        runClient();
    }

    private static void runServer() {
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        level.setBlockAndUpdate(STONE, Blocks.STONE.defaultBlockState());
        ServerPlayer player = new ServerPlayer(server, level, "Steve");
        player.setPos(0.5D, 64.0D, 0.5D);
        player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));

        player.gameMode.handleBlockBreakAction(STONE, Action.START_DESTROY_BLOCK, Direction.NORTH, 320, 1);
        for (int tick = 0; tick < 10; tick++) {
            server.tickServer();
        }
        System.out.printf("Server: progress when mining stopped %.3f%n", player.gameMode.getDestroyProgress());
        player.gameMode.handleBlockBreakAction(STONE, Action.ABORT_DESTROY_BLOCK, Direction.NORTH, 320, 2);
        for (int tick = 0; tick < 5; tick++) {
            server.tickServer();
        }
        level.cracks().forEach((breakerId, crack) -> System.out.printf("Server: stored overlay for breaker %d at %s, stage %d%n", breakerId, crack.pos(), crack.stage()));
        player.gameMode.handleBlockBreakAction(STONE, Action.START_DESTROY_BLOCK, Direction.NORTH, 320, 3);
        System.out.printf("Server: restored progress %.3f, crack stage %d%n", player.gameMode.getDestroyProgress(), level.cracks().get(player.getId()).stage());
    }

    private static void runClient() {
        Minecraft minecraft = new Minecraft();
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.level.setBlockAndUpdate(STONE, Blocks.STONE.defaultBlockState());
        minecraft.player = new LocalPlayer(minecraft.level, "Steve");
        minecraft.player.setPos(0.5D, 64.0D, 0.5D);
        minecraft.player.setItemInHand(new ItemStack(Items.WOODEN_PICKAXE));
        minecraft.gameMode = new MultiPlayerGameMode(minecraft);

        minecraft.gameMode.startDestroyBlock(STONE, Direction.NORTH);
        for (int tick = 0; tick < 10; tick++) {
            minecraft.gameMode.continueDestroyBlock(STONE, Direction.NORTH);
            minecraft.tick();
        }
        System.out.printf("Client: progress when mining stopped %.3f%n", minecraft.gameMode.getDestroyProgress());
        minecraft.gameMode.stopDestroyBlock();
        for (int tick = 0; tick < 5; tick++) {
            minecraft.tick();
        }
        minecraft.gameMode.startDestroyBlock(STONE, Direction.NORTH);
        System.out.printf("Client: restored destroyProgress %.3f%n", minecraft.gameMode.getDestroyProgress());
    }
}
