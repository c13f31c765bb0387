// Stand-in for ComputerCraft's Coerced: an argument turned into a value of the wanted type the way
// Lua's tostring does, rather than checked against it.
package dan200.computercraft.api.lua;

/**
 * The value is null when the argument was nil or missing.
 */
public record Coerced<T>(T value) {
}
