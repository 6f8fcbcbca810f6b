/*
 * Value type that pairs a name with a map of properties keyed by Class, and derives its equality,
 * hashing and string form from those two fields.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;

    /**
     * Keyed by Class, so each property type appears at most once. The map is stored as given and
     * not copied, so if a caller keeps and changes it, this descriptor's hashCode changes too.
     */
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(String str, Map map, FieldDescriptorBuilder fieldDescriptorBuilder) {
        this.name = str;
        this.properties = map;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("FieldDescriptor{name=");
        builder.append(this.name);
        builder.append(", properties=");
        // Prints only the map's values, so two descriptors whose properties differ only in their
        // keys print alike.
        builder.append(this.properties.values());
        builder.append("}");
        return builder.toString();
    }

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor forName(String name) {
        // Descriptor with no properties; it equals any other descriptor of the same name whose map
        // is also empty.
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        // Name and properties must both match. A null name makes this throw NullPointerException,
        // and hashCode does the same.
        return this.name.equals(fieldDescriptor.name) && this.properties.equals(fieldDescriptor.properties);
    }

    @Override
    public final int hashCode() {
        // Matches equals. For name "a" and an empty map this gives 97 * 31 + 0 = 3007.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }
}
