// Stand-in for LittleTiles' LittleEntityPhysic: the collisions of a moving structure.
package team.creative.littletiles.common.entity;

public class LittleEntityPhysic {
}
