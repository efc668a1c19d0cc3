// Stand-in for Minecraft's CustomPayload (intermediary class_8710): a mod packet with an id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** Stand-in for Minecraft's CustomPayload.Id (intermediary class_8710$class_9154). */
    final class class_9154<T extends class_8710> {
        private final class_2960 id;

        public class_9154(class_2960 id) {
            this.id = id;
        }

        /** id */
        public class_2960 comp_2242() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof class_9154<?> other && id.equals(other.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            // This gives just the identifier, while Minecraft's record prints Id[id=...].
            return id.toString();
        }
    }
}
