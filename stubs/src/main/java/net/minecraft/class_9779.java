// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the partial tick of the frame being drawn.
package net.minecraft;

public class class_9779 {
    /**
     * This stays fixed until set, and ignoreFreeze changes nothing here.
     */
    private float tickDelta = 1.0f;

    /** getTickDelta: how far the frame is between the last tick and the next (0..1). */
    public float method_60637(boolean ignoreFreeze) { return tickDelta; }

    // Mojang name (DeltaTracker.getGameTimeDeltaPartialTick), used under commandblock/neoforge/.
    public float getGameTimeDeltaPartialTick(boolean ignoreFreeze) { return method_60637(ignoreFreeze); }

    /** Stand-in game: the partial tick of the next frame (default 1: frames are drawn right after a tick). */
    public void standinSetTickDelta(float tickDelta) { this.tickDelta = tickDelta; }
}
