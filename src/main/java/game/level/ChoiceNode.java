/*
 * Held, non-colliding trigger area tagged with a kind; selecting it marks it pressed and starts
 * every FallingSpawner registered through addTarget.
 */
package game.level;

import app.physics.PhysicsActor;
import com.badlogic.gdx.utils.Array;

public class ChoiceNode extends PhysicsActor {
	
	public int kind;
	
	private Array targets = new Array();
	
	public ChoiceNode(int kind, float width, float height){
		this.kind = kind;
		setSize(width, height);
		ignoreCollision = true;
		setHeld(true);
	}
	
	public void addTarget(FallingSpawner m){
		targets.add(m);
	}
	
	public void select(){
		setPressed(true);
		for(Object actor : targets){
			FallingSpawner m = (FallingSpawner)actor;
			m.start();
		}
	}
	
	public void deselect(){
		setPressed(false);
	}
}
