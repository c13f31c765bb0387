// Stand-in for LittleTiles' LittleAnimationHandlerClient: the moving structures the client sees.
package team.creative.littletiles.client.level;

import team.creative.littletiles.common.level.handler.LittleAnimationHandler;

public class LittleAnimationHandlerClient extends LittleAnimationHandler {
}
