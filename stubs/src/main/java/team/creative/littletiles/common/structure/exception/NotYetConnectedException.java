// Stand-in for LittleTiles' NotYetConnectedException: a structure's blocks are not all loaded yet.
package team.creative.littletiles.common.structure.exception;

public class NotYetConnectedException extends Exception {
}
