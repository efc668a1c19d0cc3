// Stand-in for the Staff Mod's StaffAttributeModifiersComponentBuilder: builds a staff's main-hand attribute modifiers.
package opekope2.avm_staff.api.staff;

import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

public class StaffAttributeModifiersComponentBuilder {
    private static final class_2960 DEFAULT_ID = class_2960.method_60655("avm_staff", "staff_default");

    private final class_9285.class_9286 builder = class_9285.method_57480();

    /** Adds the staff's default modifier for that attribute: attack damage +4, attack speed -3, other attributes +0. */
    public StaffAttributeModifiersComponentBuilder addDefault(class_6880<class_1320> attribute) {
        double value = attribute == class_5134.field_23721 ? 4.0 : attribute == class_5134.field_23723 ? -3.0 : 0.0;
        builder.method_57487(attribute, new class_1322(DEFAULT_ID, value, class_1322.class_1323.field_6328), class_9274.field_49217);
        return this;
    }

    public class_9285 build() {
        return builder.method_57486();
    }

    /** The modifiers of a staff whose handler does not set its own: default attack damage and speed. */
    public static class_9285 standinDefault() {
        return new StaffAttributeModifiersComponentBuilder().addDefault(class_5134.field_23721).addDefault(class_5134.field_23723).build();
    }
}
