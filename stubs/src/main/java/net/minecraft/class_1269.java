// Stand-in for Minecraft's ActionResult (intermediary class_1269).
package net.minecraft;

public enum class_1269 {
    field_5812,
    field_21466,
    field_5811,
    field_5814;

    /** isAccepted: SUCCESS or CONSUME. */
    public boolean method_23665() {
        return this == field_5812 || this == field_21466;
    }
}
