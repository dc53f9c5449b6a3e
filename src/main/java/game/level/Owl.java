package game.level;

import app.animation.Animator;
import app.assets.PocongGame;
import app.physics.PhysicsActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * An owl that flies between a set of waypoints.
 * The owl expects a Hero to perch on it.
 */
public class Owl extends PhysicsActor {

	/** Owls whose wing sound is currently playing */
	private static Array flyingOwls;
	private Animator animation;
	private Hero host;
	private float idleTimer = 3;
	private float perchDelay;
	private float perchTimer;
	private float soundTimer;
	private boolean wasEnabled;
	
	/** Owl state, one of flying, waypoint, or perched */
	private int state = STATE_IDLE;

	public int slot;

	/** Flying path of owl */
	private Vector2[] waypoints;
	private int waypointCount = 0;
	private int waypointIndex = 0;
	
	/** Waypoint currently flown to */
	private Vector2 target;

	/** When flying from one waypoint to another  */
	/** When parked on a waypoint  */
	/** When perched on the player  */
	/** When falling away after the player leaps off  */
	private static final int STATE_FLY = 1, STATE_IDLE = 0, STATE_PERCH = 2, STATE_FALL = 3;
	private static final int STATE_SLEEP = 4;

	/**
	 * The owl list is static and shared by every owl. Constructing any owl empties it, as does
	 * disposing any owl.
	 */
	public Owl(int slot) {
		if (flyingOwls == null)
			flyingOwls = new Array();
		flyingOwls.clear();
		this.slot = slot;
		setRadius(25);
		// Room for exactly two waypoints. advanceWaypoint wraps on the array length, so both must
		// be added before the owl first leaves a waypoint.
		waypoints = new Vector2[2];
		fadeSpeed = 5;
		ignoreCollision = true;
		
		animation = new Animator("scml/owl.scml", PocongGame.getAtlas());
		setAnimator(animation);
		animation.setFrameRate(16);
		animation.setAnimation("idle");
		
		perchDelay = 5;
		soundTimer = MathUtils.random(1f, 3f);

		setHeld(true);
	}

	private void stopWings() {
		flyingOwls.removeValue(this, true);
		if (flyingOwls.size == 0)
			PocongGame.soundPlayer.fadeOutMusic("wings.ogg", 0.4f);
	}

	/**
	 * Keeps the owl under any actor touching its top by pushing the hero down. With that actor's
	 * bottom at 500, owl height 50 and hero height 60, the hero goes to 500 - 50 - 30 + 10 = 430.
	 */
	private void followHost() {
		PhysicsActor ground = worldScreen.getWorld().bodyAt(getX(), getTop());
		if (ground != null) {
			host.setY(ground.getBottom() - getHeight() - host.getHeight() / 2 + 10);
			host.setVelocityY(0);
		}
	}

	/**
	 * moveToWaypoint sets STATE_IDLE, so the sleep state must be assigned after it.
	 */
	private void reset() {
		fadeSpeed = 0.5f;
		ignoreCollision = true;
		setHeld(true);
		waypointIndex = 0;
		moveToWaypoint();
		setVisible(false);
		state = STATE_SLEEP;
	}

	private void advanceWaypoint() {
		waypointIndex++;
		if (waypointIndex == waypoints.length)
			waypointIndex = 0;
	}

	private void startWings() {
		if (!flyingOwls.contains(this, true))
			flyingOwls.add(this);
		PocongGame.soundPlayer.playMusicWithFade("wings.ogg", true, 1.0f, 0.5f);
	}

	/**
	 * Snaps to the waypoint rather than flying the final stretch, and drops this owl from the
	 * wing-sound list.
	 */
	private void moveToWaypoint() {
		// Warp position to new target
		setX(waypoints[waypointIndex].x);
		setY(waypoints[waypointIndex].y);

		target = null;
		state = STATE_IDLE;
		setVelocity(0, 0);
		animation.setAnimation("idle");
		stopWings();
	}

	@Override
	public void onOutOfView(float delta) {
		super.onOutOfView(delta);

		// A fall lasts only until the next onOutOfView, which hides the owl and sends it back to
		// sleep at the first waypoint.
		if (state == STATE_FALL) {
			reset();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		flyingOwls.clear();
	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);

		if (state == STATE_IDLE) {
			// Parked on waypoint
			idleTimer -= delta;
			if (idleTimer < 0) {
				// The owl stays parked for 3 seconds at each waypoint.
				idleTimer = 3;
				advanceWaypoint();
				flyToWaypoint();
			}
		} else if (state == STATE_FLY) {
			// Arrival is judged on x alone. Once the owl passes the target's x, it snaps onto the
			// waypoint.
			if (velocity.x > 0) {
				// Moving right: stop once past the target
				if (target.x < getX()) {
					moveToWaypoint();
				}
			} else {
				// Moving left: stop once past the target
				if (target.x > getX()) {
					moveToWaypoint();
				}
			}
		} else if (state == STATE_PERCH) {
			// Perched on player
			setX(host.getX());
			// Sits 10 px down into the hero's top.
			setY(host.getTop() + getHeight() / 2 - 10);
			followHost();

			perchTimer -= delta;
			// perchTimer is not reloaded here, so dismount is requested every frame until the
			// state leaves STATE_PERCH.
			if (perchTimer < 0) {
				// Bit too long, player will get off
				host.dismount();
			}
		} else if (state == STATE_SLEEP) {
			// Waiting for something to wake me
			if (!enabled) {
				moveToWaypoint();
				setVisible(true);
			}
		}

		// Random chatter
		if (enabled) {
			soundTimer -= delta;
			if (soundTimer < 0) {
				soundTimer = MathUtils.random(3f, 7f);
				int soundNum = MathUtils.random(1, 3);
				PocongGame.soundPlayer.play("owl" + soundNum + ".ogg");
			}
		}

		// wasEnabled holds last frame's enabled, so the wing loop starts or stops only when
		// enabled changes during flight or a fall.
		if (wasEnabled && !enabled) {
			if (state == STATE_FLY || state == STATE_FALL) {
				stopWings();
			}
		}

		if (!wasEnabled && enabled) {
			if (state == STATE_FLY || state == STATE_FALL) {
				startWings();
			}
		}

		wasEnabled = enabled;
	}

	/**
	 * A third call overflows the two-slot array.
	 */
	public void addWaypoint(float x, float y) {
		waypoints[waypointCount] = new Vector2(x, y);
		waypointCount++;
	}

	public float getPerchTimer() {
		return perchTimer;
	}

	/** @return True if owl is currently flying */
	public boolean isFlying() {
		return state == STATE_FLY;
	}

	/** Tells owl to move to next selected waypoint */
	public void flyToWaypoint() {
		state = STATE_FLY;
		target = waypoints[waypointIndex];
		// Heading is fixed at launch from the current position, at 300 units per second.
		setPolarVelocity(300, MathUtils.atan2(target.y - getY(), target.x - getX()));
		animation.setAnimation("fly");
		// When not enabled, the wing loop is started later by the check in onFrame once the owl
		// becomes enabled.
		if (enabled) {
			startWings();
		}
	}

	/** Set length of time owl expects player to stay on him */
	public void setPerchDelay(float t) {
		perchDelay = t;
	}

	/** Player has leapt on the owl */
	public void perchOn(Hero owner) {
		setVelocity(0, 0);
		host = owner;
		state = STATE_PERCH;
		setHeld(true);
		// Each perch gets a fresh perchDelay.
		perchTimer = perchDelay;
	}

	/** Called when player leaps off owl */
	public void fallAway() {
		setVelocityY(500);
		setHeld(true);
		fadeSpeed = 0;
		state = STATE_FALL;
		host = null;
	}
}
