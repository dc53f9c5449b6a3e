/*
 * SizedActor subtype with the same construction and no added behaviour.
 */
package game.level;

public class SizedBox extends SizedActor {
    public SizedBox(float width, float height) {
        super(width, height);
    }
}
