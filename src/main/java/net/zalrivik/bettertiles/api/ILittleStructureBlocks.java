/*
 * Declares a single accessor returning a list of structure block connectors.
 */
package net.zalrivik.bettertiles.api;

import java.util.List;

import team.creative.littletiles.common.structure.connection.block.StructureBlockConnector;

public interface ILittleStructureBlocks {
    List<StructureBlockConnector> bettertiles$getBlocks();
}
