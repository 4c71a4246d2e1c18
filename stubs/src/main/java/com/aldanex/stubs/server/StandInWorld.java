// Stand-in for a Paper world: a name and the signs that stand in it; any other block is plain.
package com.aldanex.stubs.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;

final class StandInWorld implements World {
    private final String name;
    private final Map<String, List<Component>> signs = new ConcurrentHashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    Block blockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    void putSign(int x, int y, int z, List<Component> lines) {
        signs.put(key(x, y, z), List.copyOf(lines));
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
            if (signs.containsKey(key(x, y, z))) {
                return (Sign) () -> this;
            }
            return () -> this;
        }
    }
}
