// Stand-in for Sodium's ModelQuadFacing: which way a quad faces (Sodium is absent here).
package net.caffeinemc.mods.sodium.client.model.quad.properties;

public enum ModelQuadFacing { UNASSIGNED }
