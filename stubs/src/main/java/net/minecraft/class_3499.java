// Stand-in for Minecraft's StructureTemplate (intermediary class_3499): a saved box of blocks that can be placed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 {
    /** blockInfoLists: the palettes (the stand-in saves one), each the blocks of the box by relative position. */
    public final List<class_5162> field_15586 = new ArrayList<>();
    private class_2382 size = new class_2382(0, 0, 0);

    /** getSize */
    public class_2382 method_15160() {
        return size;
    }

    /**
     * saveFromWorld: the blocks of the box of that size whose lowest corner is start (air included, the
     * ignored block left out), as a structure block saves them. The stand-in keeps no entities.
     */
    public void method_15174(class_1937 world, class_2338 start, class_2382 size, boolean includeEntities, class_2248 ignoredBlock) {
        List<class_3501> infos = new ArrayList<>();
        for (int y = 0; y < size.method_10264(); y++)
            for (int z = 0; z < size.method_10260(); z++)
                for (int x = 0; x < size.method_10263(); x++) {
                    class_2338 at = new class_2338(start.method_10263() + x, start.method_10264() + y, start.method_10260() + z);
                    class_2680 state = world.method_8320(at);
                    if (ignoredBlock != null && state.method_26204() == ignoredBlock) continue;
                    // Block-entity data is never kept. Minecraft saves it with the block.
                    infos.add(new class_3501(new class_2338(x, y, z), state, null));
                }
        field_15586.clear();
        field_15586.add(new class_5162(infos));
        this.size = size;
    }

    /**
     * place: sets each saved block at pos plus its relative position (air too); false if the template
     * holds no blocks.
     */
    public boolean method_15172(class_1937 world, class_2338 pos, class_2338 pivot, class_3492 placementData, class_5819 random, int flags) {
        // Pivot, placement data and random are ignored. Minecraft uses them to rotate, mirror and
        // process the blocks.
        if (field_15586.isEmpty() || field_15586.get(0).method_27125().isEmpty()) return false;
        for (class_3501 info : field_15586.get(0).method_27125()) {
            class_2338 at = new class_2338(pos.method_10263() + info.comp_1341().method_10263(), pos.method_10264() + info.comp_1341().method_10264(),
                    pos.method_10260() + info.comp_1341().method_10260());
            world.method_8652(at, info.comp_1342(), flags);
        }
        return true;
    }

    /** Stand-in for Minecraft's StructureTemplate.PalettedBlockInfoList (intermediary class_3499$class_5162). */
    public static final class class_5162 {
        private final List<class_3501> infos;

        public class_5162(List<class_3501> infos) {
            this.infos = infos;
        }

        /** getAll */
        public List<class_3501> method_27125() {
            return infos;
        }
    }

    /** Stand-in for Minecraft's StructureTemplate.StructureBlockInfo (intermediary class_3499$class_3501): pos, state, block-entity NBT. */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }
}
