// Stand-in of Minecraft 1.21.11's resource id (intermediary class_2960, Mojang Identifier), not the game.
package net.minecraft;

/**
 * namespace:path, compared by value.
 */
public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** fromNamespaceAndPath */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && other.namespace.equals(this.namespace) && other.path.equals(this.path);
    }

    @Override
    public int hashCode() {
        return 31 * this.namespace.hashCode() + this.path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        // Orders by the namespace:path text; the game's Identifier compares paths first and
        // namespaces only on a tie.
        return toString().compareTo(other.toString());
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
