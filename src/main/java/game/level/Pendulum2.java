package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A head on a chain that swings back and forth like a pendulum. A separate
 * Bob actor is kept at the end of the chain and turned with it.
 */
public class Pendulum2 extends PhysicsActor {

	/** Physics actor of the swinging head */
	public static class Bob extends PhysicsActor {
	}

	/** Actor kept at the end of the chain */
	private Bob bob;

	/** Current angle in swing cycle */
	private float angle = 0;

	/** Largest swing angle in degrees */
	private float maxAngle = 40;
	private float length;

	/** Specific names of sprites, useful for subclasses defining an alternate style */
	protected String headSprite;
	protected String oddLinkSprite;
	protected String evenLinkSprite;
	
	// Speed of the swing cycle, varies with length
	private float speed = 2.0f;

	/** Create a pendulum with an arm a given length */
	public Pendulum2(float length) {
		this.length = length;

		// Swing speed based on length, longer arms swing slower
		// A phase rate in radians per second: length 64 gives 4 and length 256 gives 2. Longer
		// arms therefore swing slower.
		speed = (float) (32 / Math.sqrt(length));

		ignoreCollision = true;
		setHeld(true);
		setPressed(true);
		setRadius(length + 45);

		// Runs before buildChain, which needs the names. An override runs before the subclass's
		// own field initialisers.
		loadSprites();
		
		// Pole
		Image metalPole = PocongGame.createImage("pendulum_pole");
		addActor(metalPole);
		metalPole.setX(-metalPole.getWidth() / 2);
		metalPole.setY(-metalPole.getHeight() / 2);

		// Chain and head (visual)
		buildChain();

		negateChildOrigins();
		setRotation(0);

		// Bob follows the end of the chain
		bob = new Bob();
		bob.setRadius(28);
		bob.ignoreCollision = true;
		bob.setHeld(true);
	}

	private void buildChain() {
		float chainY = 0;
		int partNum = 0;
		// Links overlap by 7 px and are added until the chain reaches length. The last link can
		// overshoot by up to one link.
		while (chainY > -length) {
			// Vertical links
			Image link;
			if (partNum % 2 == 0)
				link = PocongGame.createImage(evenLinkSprite);
			else
				link = PocongGame.createImage(oddLinkSprite);
			addActor(link);
			link.setX(-link.getWidth() / 2);
			link.setY(chainY - link.getHeight());
			chainY -= (link.getHeight() - 7); // Small overlap
			partNum++;
		}

		// Head
		Image head = PocongGame.createImage(headSprite);
		addActor(head);
		head.setY(chainY - head.getHeight() / 2);
		head.setX(-head.getWidth() / 2);
	}

	private void updateBob() {
		// Rotation is in degrees. 3.14 approximates pi.
		float radAngle = getRotation() * 3.14f / 180f;
		
		// The bob sits length away from the pivot along the rotated arm. At 30 degrees the offsets
		// are 0.5 and about 0.87 of length.
		float bobOffsetX = length * MathUtils.sin(radAngle);
		float bobOffsetY = length * MathUtils.cos(radAngle);

		float bobX = getX() + bobOffsetX;
		float bobY = getY() - bobOffsetY;
		bob.setX(bobX);
		bob.setY(bobY);
		bob.setRotation(getRotation());
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);
		
		// The bob is added to the world only once, even if setWorld is called again.
		if (screen != null && !bob.hasParent()) {
			screen.addToWorld(bob);
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		angle += speed * delta;
		// Wrapping keeps the phase small so float precision holds over long play.
		if (angle > 6.28f)
			angle -= 6.28f; // 2PI

		// The swing stays within ±maxAngle degrees.
		setRotation(maxAngle * MathUtils.sin(angle));
		updateBob();
	}

	/** Allow overriding sprite names in subclasses to generate a different style of pendulum. */
	protected void loadSprites() {
		headSprite = "pendulum_head";
		evenLinkSprite = "pendulum_chain1";
		oddLinkSprite = "pendulum_chain2";
	}
}
