// Stand-in for Minecraft's GameOptions (intermediary class_315): the vanilla key bindings, perspective and main arm.
package net.minecraft;

public class class_315 {
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");      // forwardKey, W
    public final class_304 field_1913 = new class_304("key.left", 65, "key.categories.movement");         // leftKey, A
    public final class_304 field_1881 = new class_304("key.back", 83, "key.categories.movement");         // backKey, S
    public final class_304 field_1849 = new class_304("key.right", 68, "key.categories.movement");        // rightKey, D
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");         // jumpKey, Space
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");       // sneakKey, Left Shift
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay"); // attackKey
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");    // useKey

    private class_5498 perspective = class_5498.field_26664;
    private final class_7172<class_1306> mainArm = new class_7172<>("mainHand", class_1306.field_6183);

    /** getPerspective. */
    public class_5498 method_31044() { return perspective; }

    /** setPerspective. */
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    /** getMainArm. */
    public class_7172<class_1306> method_42552() { return mainArm; }

    // Mojang name (Options.getCameraType / options.cameraType), used under commandblock/neoforge/.
    public class_5498 getCameraType() { return method_31044(); }
}
