// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots (0-8 the hotbar), one off-hand slot.
package net.minecraft;

public class class_1661 {
    /** main: slots 0-35; 0-8 are the hotbar. */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, empty());
    /** offHand */
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, empty());
    /** selectedSlot: the hotbar slot in the main hand. */
    public int field_7545;
    /** player */
    public class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    private static class_1799 empty() {
        return new class_1799(class_1802.field_8162);
    }

    /** getMainHandStack */
    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : empty();
    }

    /** insertStack: fills matching stacks, then empty slots (the selected one first); true if all of it went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) {
                int room = s.method_7914() - s.method_7947();
                int moved = Math.min(room, stack.method_7947());
                if (moved > 0) {
                    s.method_7933(moved);
                    stack.method_7934(moved);
                }
            }
        }
        while (!stack.method_7960()) {
            int slot = emptySlot();
            if (slot < 0) return false;
            int moved = Math.min(stack.method_7914(), stack.method_7947());
            field_7547.set(slot, stack.method_7971(moved));
        }
        return true;
    }

    /** getEmptySlot: the selected slot if empty, else the first empty one; -1 if full. */
    private int emptySlot() {
        if (field_7545 >= 0 && field_7545 < 9 && field_7547.get(field_7545).method_7960()) return field_7545;
        for (int i = 0; i < field_7547.size(); i++) if (field_7547.get(i).method_7960()) return i;
        return -1;
    }

    /** setStack over main then off hand */
    public void method_5447(int slot, class_1799 stack) {
        // Slot 36 is the off hand here; in Minecraft, slots 36-39 are armor and the off hand is
        // slot 40.
        if (slot < field_7547.size()) field_7547.set(slot, stack);
        else field_7544.set(slot - field_7547.size(), stack);
    }
}
