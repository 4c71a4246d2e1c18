// Stand-in for a Paper world: a name, its spawn at 0 64 0, and where signs stand in it; any other block is plain.
package com.aldanex.stubs.server;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

final class StandInWorld implements World {
    private final String name;
    private final Set<String> signs = ConcurrentHashMap.newKeySet();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    Block blockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    void putSign(int x, int y, int z) {
        signs.add(key(x, y, z));
    }

    void removeBlock(int x, int y, int z) {
        signs.remove(key(x, y, z));
    }

    private static String key(int x, int y, int z) {
        return x + "," + y + "," + z;
    }

    private final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        private StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public BlockState getState() {
            if (signs.contains(key(x, y, z))) {
                // Whether the state is a Sign rests only on putSign and removeBlock, not on a
                // block type as in Paper.
                return (Sign) () -> this;
            }
            return () -> this;
        }
    }
}
