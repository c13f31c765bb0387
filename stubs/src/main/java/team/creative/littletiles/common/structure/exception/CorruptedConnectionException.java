// Stand-in for LittleTiles' CorruptedConnectionException: a structure's blocks no longer match.
package team.creative.littletiles.common.structure.exception;

public class CorruptedConnectionException extends Exception {
    public CorruptedConnectionException() {}

    public CorruptedConnectionException(String message) {
        super(message);
    }
}
