package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * A crater that smokes intermittently. This creates Fume bullets to move like
 * smoke. The smoke rises when the crater activates, and drops again when it is
 * no longer smoking.
 */
public class SmokingCrater extends PhysicsActor {

	/** Image of the smoke crater's hole */
	private final Image craterSprite;

	/** Image of the fire underneath sprite */
	private final Image fireSprite;

	/** Maximum period between smoke puffs */
	private float maxDelay;
	/**
	 * The crater smokes while countdown is at or below this value. With setDelayRange(2, 3),
	 * maxDelay is 5, so it idles for 3 s and then smokes for 2 s.
	 */
	private float minDelay;
	private float delayRange;

	/** Current delay before next smoke puff spawns */
	private float countdown;
	
	private boolean smoking = false;
	private boolean resizing = false;

	private float maxHeight = 256;
	private float idleHeight = 10;
	
	private float forcedSmokeTime;
	/**
	 * Bottom edge taken when added to the world. Resizing keeps the bottom here and grows upward.
	 */
	private float baseY;
	private float smokeTimer;
	private boolean fadingIn = false;

	private BaseLevel level;

	public SmokingCrater() {
		setSize(50, idleHeight);

		craterSprite = PocongGame.createImage("crater");
		addActor(craterSprite);
		craterSprite.setX(-craterSprite.getWidth() / 2);
		craterSprite.setY(-getHeight() / 2 - 10);

		fireSprite = PocongGame.createImage("crater_fire");
		addActor(fireSprite);
		fireSprite.setX(-fireSprite.getWidth() / 2);
		fireSprite.setY(craterSprite.getY() + 15);
		fireSprite.getColor().a = 0;

		ignoreCollision = true;
		setHeld(true);
		setPressed(true);
		fadeSpeed = 0.5f;
		setDelayRange(2, 3);
	}

	/** Spawn a single smoke puff above the crater */
	private void spawnSmoke() {
		Fume exhaust = level.obtainShot();
		exhaust.setX(getX() + MathUtils.random(-10f, 10f));
		exhaust.setY(getBottom() + MathUtils.random(10f, 20f));
		level.addToWorld(exhaust);

		// Direction is spread ±6 around 90, and speed is picked from 500–600.
		exhaust.launch(MathUtils.random(-6f, 6f) + 90, MathUtils.random(0f, 100f) + 500, maxHeight);
	}

	private void stopSmoking() {
		smoking = false;
		setPressed(true);
		resizing = true;
		fireSprite.getColor().a = 0;
	}

	private void startSmoking() {
		setSmoking(true);
	}

	/** Start crater smoking, optionally playing the sound effect */
	private void setSmoking(boolean playSound) {
		smoking = true;
		setPressed(false);
		resizing = true;
		if (playSound)
			PocongGame.soundPlayer.play("fume_on.ogg");
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);
		if (screen != null) {
			baseY = getBottom();
			level = (BaseLevel) screen;
		}
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		// While forced smoke runs, it replaces the normal cycle. When it ends, the countdown is
		// reloaded to give a full idle period.
		if (forcedSmokeTime > 0) {
			// Smoking for a fixed time before stopping
			forcedSmokeTime -= delta;
			if (forcedSmokeTime <= 0) {
				countdown = maxDelay;
				stopSmoking();
			}
		} else {
			countdown -= delta;
			if (countdown < 0) {
				// Reset smoke timer
				countdown = maxDelay;
				fireSprite.getColor().a = 0;
			}

			if (countdown > minDelay) {
				if (smoking)
					stopSmoking();
			} else {
				if (!smoking)
					startSmoking();
			}
		}

		// Underline "fire" fades in and out
		if (smoking) {
			float fireAlpha = fireSprite.getColor().a;
			if (fadingIn) {
				// At 10 per second, each fade takes 0.1 s, so the fire flickers on a 0.2 s cycle.
				fireAlpha += delta * 10;
				if (fireAlpha > 1) {
					fireAlpha = 1;
					fadingIn = false;
				}
			} else {
				fireAlpha -= delta * 10;
				if (fireAlpha < 0) {
					fireAlpha = 0;
					fadingIn = true;
				}
			}
			fireSprite.getColor().a = fireAlpha;

			smokeTimer -= delta;
			if (smokeTimer < 0) {
				// Spawn a smoke puff
				smokeTimer = 0.08f;
				spawnSmoke();
			}
		}

		if (resizing) {
			if (smoking) {
				// Grows 500 per second, so the default 256 is reached in about half a second.
				// Shrinking is instant.
				setHeight(getHeight() + delta * 500);
				if (getHeight() >= maxHeight) {
					setHeight(maxHeight);
					resizing = false;
				}
			} else {
				setHeight(idleHeight);
				resizing = false;
			}
			// y is the centre, so half the height is added to keep the bottom at baseY.
			setY(baseY + getHeight() / 2);
			craterSprite.setY(-getHeight() / 2 - 10);
			fireSprite.setY(craterSprite.getY() + 15);
		}
	}

	/** Smoke without sound for the given time, then stop */
	public void forceSmoke(float duration) {
		setSmoking(false);
		forcedSmokeTime = duration;
	}

	/** Set height of smoke in number of tiles */
	public void setHeightInTiles(int numTiles) {
		// Tiles are 64 px, so 4 tiles gives the default 256.
		maxHeight = numTiles * 64;
	}

	/** Set min time and extra range between spouting smoke */
	public void setDelayRange(float min, float max) {
		minDelay = min;
		// The second argument is the extra range, not the maximum.
		delayRange = max;
		maxDelay = min + max;
		// Starting at least 0.2 s above minDelay means a new crater begins idle. The random start
		// spreads craters out of step.
		countdown = MathUtils.random(min + 0.2f, maxDelay);
	}

	public void setMinDelay(float min) {
		this.minDelay = min;
		// Keeps the existing range and moves only the lower bound.
		maxDelay = min + delayRange;
	}
}
