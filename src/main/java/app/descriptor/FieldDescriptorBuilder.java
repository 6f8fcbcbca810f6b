/*
 * The only constructor is private and unused here, so no code outside this class can make an
 * instance.
 */
package app.descriptor;

/**
 * Marks FieldDescriptor's three-argument constructor apart from its two-argument one; it carries
 * nothing, and the constructor ignores it.
 */
public final class FieldDescriptorBuilder {
    private FieldDescriptorBuilder() {
    }
}
