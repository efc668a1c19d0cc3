// Stand-in for Minecraft's MobEntity (intermediary class_1308); the stand-in's mobs have no AI, only health and physics.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    /** setAiDisabled */
    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        if (aiDisabled) nbt.method_10556("NoAI", true);
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        if (nbt.method_10545("NoAI")) aiDisabled = nbt.method_10577("NoAI");
    }
}
