// Stand-in for FML's ModConfig: a registered config and its type.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        COMMON
    }
}
