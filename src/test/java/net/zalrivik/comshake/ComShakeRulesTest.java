/*
 * Checks the rules behind the commands without running the game: parsing of bracketed colours, the
 * easing curves in BezierMath, and LayerConfig's JSON form and stage moves. A LayerConfig item has
 * a stage, an order within that stage and a set of allowed stages. moveUp and moveDown step an
 * item through its stage and then into the next stage it is allowed in.
 */
package net.zalrivik.comshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.zalrivik.comshake.client.BezierMath;
import net.zalrivik.comshake.commands.argument.ColorArgumentType;
import net.zalrivik.comshake.layers.LayerConfig;
import net.zalrivik.comshake.layers.LayerItem;
import net.zalrivik.comshake.util.ColorUtil;

class ComShakeRulesTest {

    @Test
    void coloursParseAsBracketedRgbClampedToTheirRange() throws CommandSyntaxException {
        // Each channel is divided by 255, so 128 becomes 128/255.
        assertEquals(new ColorUtil.RGB(1f, 128 / 255f, 0f), ColorUtil.parseColor("[255, 128, 0]"));
        // Out-of-range channels are clamped: 300 to 1, and -5 to 0.
        assertEquals(new ColorUtil.RGB(1f, 0f, 0f), ColorUtil.parseColor("[300, -5, 0]"));
        // A missing bracket, only two values, and a non-number each throw.
        for (String bad : new String[] {"255, 0, 0", "[1, 2]", "[a, 0, 0]"}) {
            assertThrows(CommandSyntaxException.class, () -> ColorUtil.parseColor(bad), bad);
        }
        StringReader reader = new StringReader("[0,0, 255] 1.5");
        assertEquals(new ColorUtil.RGB(0f, 0f, 1f), new ColorArgumentType().parse(reader));
        // The argument type consumes only the bracketed colour and leaves the rest, leading space
        // included, for the next argument.
        assertEquals(" 1.5", reader.getRemaining());
        // A quoted colour is accepted as well.
        assertEquals(new ColorUtil.RGB(0f, 1f, 0f), new ColorArgumentType().parse(new StringReader("\"[0, 255, 0]\"")));
    }

    @Test
    void easingCurvesRiseOrPeakWithTheirStrength() {
        // With the flag false, the curve is 0 at both ends and peaks at 1 in the middle.
        assertEquals(0f, BezierMath.getMultiplier(0f, 0.5f, false));
        assertEquals(1f, BezierMath.getMultiplier(0.5f, 0.5f, false), 1e-6f);
        assertEquals(0f, BezierMath.getMultiplier(1f, 0.5f, false));
        assertEquals(1f, BezierMath.getMultiplier(0.1f, 0.5f, true), "none holds full strength");
        assertEquals(0.5f, BezierMath.getHalfMultiplier(0.5f, 0.5f), 1e-6f);
        // The half curve passes 0.5 at the midpoint when strength is 0.5, falls below that with
        // strength 0 and rises above it with strength 1. At the end it reaches 1.
        assertTrue(BezierMath.getHalfMultiplier(0.5f, 0f) < 0.5f && BezierMath.getHalfMultiplier(0.5f, 1f) > 0.5f);
        assertEquals(1f, BezierMath.getHalfMultiplier(1f, 0f));
    }

    @Test
    void layerJsonRoundTripsMigratesOldIdsAndFillsDefaults() {
        LayerConfig config = LayerConfig.createDefault();
        config.moveUp(config.getItem("tilt"));
        // A moved item has to keep its stage and order through toJson and fromJson rather than
        // fall back to the defaults.
        LayerConfig back = LayerConfig.fromJson(config.toJson());
        for (LayerItem item : config.getItems()) {
            LayerItem read = back.getItem(item.getId());
            assertEquals(List.of(item.getStage(), item.getOrderInStage(), item.getAllowedStages()),
                List.of(read.getStage(), read.getOrderInStage(), read.getAllowedStages()), item.getId());
        }

        // The old ids stripes and grayscale map to strips and saturation, and order 9 becomes 0
        // because strips is alone in stage 6.
        LayerConfig old = LayerConfig.fromJson("[{\"id\":\"stripes\",\"stage\":6,\"order\":9},{\"id\":\"grayscale\",\"stage\":7,\"order\":3}]");
        assertEquals(Set.of(3, 5, 6, 7), old.getItem("strips").getAllowedStages());
        assertEquals(List.of(6, 0), List.of(old.getItem("strips").getStage(), old.getItem("strips").getOrderInStage()));
        assertEquals(List.of("saturation", 7), List.of(old.getItem("saturation").getDisplayName(), old.getItem("saturation").getStage()));
        // Items missing from the old JSON are added, so the item count matches the default.
        assertEquals(LayerConfig.createDefault().getItems().size(), old.getItems().size());
        // Unreadable JSON gives the default configuration.
        assertEquals(LayerConfig.createDefault().toJson(), LayerConfig.fromJson("{not json").toJson());
    }

    @Test
    void layersMoveWithinThenAcrossOnlyTheirAllowedStages() {
        LayerConfig config = LayerConfig.createDefault();
        LayerItem shake = config.getItem("shake");
        // Two moves bring shake to the head of stage 1.
        config.moveUp(shake);
        config.moveUp(shake);
        assertEquals(List.of("shake", "fov", "tilt"), config.getItemsInStage(1).stream().map(LayerItem::getId).toList());
        // A third moveUp leaves stage 1 for the next allowed stage, which is 2.
        config.moveUp(shake);
        assertEquals(2, shake.getStage());
        config.moveUp(shake);
        assertEquals(List.of(5, 0), List.of(shake.getStage(), shake.getOrderInStage()), "3 and 4 are not allowed; it enters at the bottom");
        // moveDown goes back the way it came, from stage 5 to 2.
        config.moveDown(shake);
        assertEquals(2, shake.getStage());

        LayerItem fov = config.getItem("fov");
        // Unlike shake, fov can't leave the head of stage 1 by moving up.
        assertFalse(config.canMoveUp(fov));
        config.moveDown(fov);
        assertEquals(List.of("tilt", "fov"), config.getItemsInStage(1).stream().map(LayerItem::getId).toList());
        // At the foot of its stage, fov can't move down either.
        assertFalse(config.canMoveDown(fov));
        assertFalse(config.canMoveUp(config.getItem("strips")));
    }
}
