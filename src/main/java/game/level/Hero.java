/*
 * Controls the player character: input from move becomes acceleration and velocity, and a string
 * state picks the Spriter animation to play. onFrame runs every countdown: energy, vanish, hurt
 * flicker, swing, lamp, mask, slip, forced direction, stand-up and ledge checks. Damage arrives
 * through takeHit, takeKnockback and takeDamage, which weigh invulnerability, shield energy and
 * mini mode before lowering health or calling knockOut. Looks come from five body animators whose
 * images are swapped in place, with currentAnim and savedAnim tracking which one is active. A hand
 * actor created in setWorld follows the body and traces a swing path while attacking, and delayed
 * effects return through onTimer.
 */
package game.level;

import app.animation.Animator;
import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.Enemy;
import app.boss.HarleyKunti;
import app.core.AnimatedActor;
import app.core.Scheduler;
import app.core.Scheduler.TimerListener;
import app.physics.BufferedActor;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Implements TimerListener so the Scheduler in actions can call onTimer with the names scheduled
 * by startAttack and move.
 */
public class Hero extends BufferedActor implements TimerListener {
	private final BaseLevel world;
	private float maxHealth;
	private float health;
	/**
	 * Read by onFrame to set the sign of scaleX, and by the ledge scan, the hand offset and the
	 * kame direction.
	 */
	private boolean facingRight = true;
	/**
	 * Created in setWorld; onFrame and startAttack dereference it, so setWorld with a non-null
	 * screen must run before either.
	 */
	public PhysicsActor hand;
	private Animator normalAnim;
	private Animator lampAnim;
	private Animator lampMaskAnim;
	private Animator maskAnim;
	private boolean crawling;
	private AnimatedActor lightController;
	private Animator lightAnim;
	private Animator drumAnim;
	/**
	 * The animator currently handed to setAnimator; setState plays animations on it by name.
	 */
	private Animator currentAnim;
	/**
	 * Animator to restore when the drum is put down; applyAppearance writes here instead of
	 * currentAnim while equipped.
	 */
	private Animator savedAnim;
	/**
	 * Seconds since the current swing began; onFrame turns it into an arm pose index, one per 40
	 * ms.
	 */
	private float swingTime;
	/**
	 * Seconds of lamp left; hasLamp is true while positive. onFrame pauses it during kamehameha
	 * and tied.
	 */
	private float lampTimer;
	/**
	 * Cooldown flag cleared when a kame starts and set again by the "enableKame" timer or
	 * releaseTied.
	 */
	private boolean kameReady = true;
	/**
	 * Edge detector: holds false while the kame button stays down, so holding it fires only once.
	 */
	private boolean kameButtonReady = true;
	/**
	 * Last pose applied by updateArmPose; starting at -1 makes pose 0 differ on the first swing.
	 */
	private int armPose = -1;
	private float energizedTimer;
	/**
	 * Makes sure the energy music fade starts only once, either at the 1.2 s warning or in
	 * endEnergy.
	 */
	private boolean energyWarned = false;
	/**
	 * Only hits that lowered health set this, and the hurt flicker in onFrame runs only while it
	 * is true.
	 */
	private boolean tookHit;
	/**
	 * Invulnerability window: 2 s after a damaging hit, 0.5 s after a shielded one.
	 */
	private float hurtTimer;
	private boolean attacking;
	private float maskTimer;
	/**
	 * Set by knockOut and not cleared in this class; it blocks applyAppearance and setMasked and
	 * keeps isInvulnerable true.
	 */
	private boolean locked;
	private float slipTimer;
	/**
	 * Null until the constructor's first setState. Every value it takes is a literal or "".
	 */
	private String state;
	private boolean equipped;
	private Owl mount;
	private Claw tiedBy;
	private DrumSign equipTarget;
	private boolean attackReady = true;
	private Scheduler actions = new Scheduler(this);
	private float walkSpeed = 400;
	private float runSpeed = 600;
	private float crawlSpeed = 100.0F;
	private float jumpForce = 800;
	private float weaponPower = 1;
	private float bootPower = 0.5F;
	private float baseWidth = 40.0F;
	private float bodyHeight = 96.0F;
	private float crawlHeight = 60.0F;
	private FrameBuffer frameBuffer;
	private boolean movingLeft;
	private boolean movingRight;
	private float shieldEnergy;
	private float shieldDuration = 5;
	private boolean dancing;
	private float vanishTimer;
	private float flickerTimer;
	private float edgeCheckTimer = 0;
	private float vanishWarnTime;
	private float miniScale = 0.4F;
	/**
	 * 96 * 0.4 = 38.4; the crawl version is 60 * 0.4 = 24.
	 */
	private float miniHeight = 96.0F * miniScale;
	private float miniCrawlHeight = 60.0F * miniScale;
	private TextureRegion frameRegion;
	private boolean teflonCoated = false;

	public Hero(BaseLevel world) {
		this.world = world;
		setSize(baseWidth, bodyHeight);
		restitution = 0;
		// Health starts full and maxHealth is the divisor for getHealthRatio.
		health = maxHealth = GameConfig.heroHealth;
		// Load Spriter animations
		normalAnim = loadAnim("scml/hero.scml");
		normalAnim.setFrameRate(30);
		normalAnim.addListener(animListener);
		lampAnim = loadAnim("scml/hero_lamp.scml");
		lampAnim.setFrameRate(30);
		lampAnim.addListener(animListener);
		maskAnim = loadAnim("scml/hero_mask.scml");
		maskAnim.setFrameRate(30);
		maskAnim.addListener(animListener);
		lampMaskAnim = loadAnim("scml/hero_lamp_mask.scml");
		lampMaskAnim.setFrameRate(30);
		lampMaskAnim.addListener(animListener);
		drumAnim = loadAnim("scml/hero_drum.scml");
		drumAnim.setFrameRate(30);
		drumAnim.addListener(animListener);
		// Apply level upgrades to hero body parts
		applyEquipment();
		originY = -13;
		// Start with the normal animator
		equip(false, 0);

		setState("idle");
		maxSpeedX = walkSpeed;

		// Light effect actor, drawn while the hero is energized
		if (lightAnim == null) {
			lightAnim = new Animator("scml/hero_light.scml", PocongGame.getAtlas());
		}
		lightAnim.setFrameRate(24);
		lightController = new AnimatedActor(lightAnim);
		lightAnim.addListener(new com.brashmonkey.spriter.Player.PlayerListener() {
			@Override
			public void preProcess(com.brashmonkey.spriter.Player player) {
			}

			@Override
			public void postProcess(com.brashmonkey.spriter.Player player) {
			}

			@Override
			public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key previousKey, com.brashmonkey.spriter.Mainline.Key newKey) {
			}

			@Override
			public void animationChanged(com.brashmonkey.spriter.Animation previous, com.brashmonkey.spriter.Animation next) {
			}

			@Override
			public void animationFinished(com.brashmonkey.spriter.Animation track) {
				// energize starts the light on "run"; when that ends, this switches it to "run2".
				if (track.name.equals("run")) {
					lightAnim.setAnimation("run2");
				}
			}
		});
	}

	/**
	 * Instance initializers run before the constructor body, so this listener already exists when
	 * the constructor registers it on each body animator.
	 */
	private com.brashmonkey.spriter.Player.PlayerListener animListener = new com.brashmonkey.spriter.Player.PlayerListener() {
		@Override
		public void preProcess(com.brashmonkey.spriter.Player player) {
		}

		@Override
		public void postProcess(com.brashmonkey.spriter.Player player) {
		}

		@Override
		public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key previousKey, com.brashmonkey.spriter.Mainline.Key newKey) {
		}

		@Override
		public void animationChanged(com.brashmonkey.spriter.Animation previous, com.brashmonkey.spriter.Animation next) {
		}

		@Override
		public void animationFinished(com.brashmonkey.spriter.Animation track) {
			// Auto-return to idle after one-shot animations finish
			if (track.name.equals("landing")) {
				setState("idle");
			} else if (track.name.equals("attack")) {
				setState("idle");
			} else if (track.name.equals("attack_air")) {
				setState("jump");
			} else if (track.name.equals("kamehameha")) {
				// Entering kamehameha with a lamp swapped to normalAnim in setState; this puts the
				// lamp animator back.
				if (hasLamp()) {
					currentAnim = lampAnim;
					setAnimator(currentAnim);
				}
				// setState refuses to leave "kamehameha" or "energized", so state is blanked first
				// to let "idle" through.
				state = "";
				setState("idle");
			} else if (track.name.equals("energized")) {
				state = "";
				setState("idle");
			} else if (track.name.equals("equip")) {
				state = "";
				setState("idle");
			}
		}
	};

	/**
	 * The hand is unpressed for the swing and pressed again by endAttack, which the "attack" timer
	 * runs 0.1 s later.
	 */
	private void startAttack() {
		hand.setPressed(false);
		attacking = true;
		actions.schedule("attack", 0.1F);
		PocongGame.soundPlayer.play("whip.ogg");
	}

	private void endAttack() {
		attacking = false;
		hand.setPressed(true);
	}

	public void stopFootstep() {
		PocongGame.soundPlayer.stopMusic("footstep.ogg");
	}

	private void checkLedge() {
		// Switch to the edging pose when there is a deep drop ahead
		if (state == "edging" || isSimulated()) {
			return;
		}
		int length = 32 * 10;
		float x;
		float y;
		if (facingRight) {
			// The probe sits 16 px ahead of the centre in the facing direction and 32 px above the
			// bottom edge.
			x = getX() + 16;
		} else {
			x = getX() - 16;
		}
		y = getBottom() + 32;
		// Scans with 64 and 320 (32 * 10); a result above 300 (320 - 20) switches to edging.
		if (world.scanDownForGround(x, y, 32 * 2, length) > 32 * 10 - 20) {
			setState("edging");
		}
	}

	private Animator loadAnim(String string) {
		return BaseLevel.getAnimation(string);
	}

	@Override
	protected void drawParts(Batch batch, float deltaTime) {
		// The light is drawn before the body so the body covers it.
		if (isEnergized()) {
			lightController.setPosition(getX(), getY());
			lightController.draw(batch, deltaTime);
		}
		if (mini) {
			lightController.setScale(miniScale);
			drawScaledDown(batch, deltaTime);
		} else {
			lightController.setScale(1.0F);
			super.drawParts(batch, deltaTime);
		}
	}

	private float savedX;
	private float savedY;

	// Draws the hero into an offscreen buffer and then scaled down at its real position
	private void drawScaledDown(Batch batch, float deltaTime) {
		savedX = getX();
		savedY = getY();
		float a = getColor().a;
		// Moves the actor to the centre of a 512 x 512 ortho projection so the full-size figure
		// lands inside the buffer.
		setPosition(256, 256);
		if (frameBuffer == null) {
			// Built once on first mini draw; the region is flipped because libGDX framebuffer
			// textures are stored upside down.
			frameBuffer = new FrameBuffer(Pixmap.Format.RGBA4444, 512, 512, false);
			frameRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
			frameRegion.flip(false, true);
		}
		Camera camera = getWorldScreen().getCamera();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 512, 512);
		// The batch must be ended before the framebuffer is bound and begun again inside it, or
		// its pending sprites would go to the wrong target.
		batch.end();
		frameBuffer.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		// Drawn fully opaque into the buffer; the real alpha is applied once, to the quad, at the
		// batch colour set below.
		getColor().a = 1;
		batch.setColor(1, 1, 1, 1);
		super.drawParts(batch, 1);
		getColor().a = a;
		batch.end();
		frameBuffer.end();
		batch.begin();
		batch.setColor(getColor().r, getColor().g, getColor().b, a);
		// Restores the world camera after the 512 x 512 projection used for the buffer.
		batch.setProjectionMatrix(camera.combined);
		// The buffer is scaled by miniScale. With 0.4 the quad is 204.8 px wide and is offset by
		// 102.4 px, which keeps it centred on the saved position.
		batch.draw(frameRegion, savedX - 256 * miniScale, savedY - 256 * miniScale, 512 * miniScale, 512 * miniScale);
		setX(savedX);
		setY(savedY);
	}

	@Override
	public void dispose() {
		super.dispose();
		// The buffer only exists if mini drawing ever ran, hence the null check.
		if (frameBuffer != null) {
			frameBuffer.dispose();
			frameBuffer = null;
		}
	}

	private void applyEquipment() {
		// Swap weapon sprite based on hero equipment level
		int weaponOrdinal = PocongGame.saveData.getWeaponLevel();
		// A sword bonus lifts level 0 or 1 to 2, so level 1 with a bonus gets power 3 and the
		// sword image.
		if (weaponOrdinal < 2 && PocongGame.saveData.getSwordBonus() > 0) {
			weaponOrdinal = 2;
		}
		// Levels with no branch keep the initial weaponPower of 1 and the stick image.
		if (weaponOrdinal == 0) {
			weaponPower = 1;
		} else if (weaponOrdinal == 1) {
			weaponPower = 1.5F;
			normalAnim.replaceImage("hero_stick.png", "hero_pipe.png");
			lampAnim.replaceImage("hero_stick.png", "hero_pipe.png");
			maskAnim.replaceImage("hero_stick.png", "hero_pipe.png");
			lampMaskAnim.replaceImage("hero_stick.png", "hero_pipe.png");
		} else if (weaponOrdinal == 2) {
			weaponPower = 3;
			normalAnim.replaceImage("hero_stick.png", "hero_sword.png");
			lampAnim.replaceImage("hero_stick.png", "hero_sword.png");
			maskAnim.replaceImage("hero_stick.png", "hero_sword.png");
			lampMaskAnim.replaceImage("hero_stick.png", "hero_sword.png");
		}
		int boot = PocongGame.saveData.getBootsLevel();
		// Boot level 0 gives 0.5, level 1 gives 1 plus booted legs on the four body animators;
		// other levels keep 0.5.
		if (boot == 0) {
			bootPower = 0.5F;
		} else if (boot == 1) {
			bootPower = 1;
			normalAnim.replaceImage("hero_left_leg1.png", "hero_left_leg_boot1.png");
			normalAnim.replaceImage("hero_right_leg1.png", "hero_right_leg_boot1.png");
			normalAnim.replaceImage("hero_left_leg2.png", "hero_left_leg2_boot1.png");
			normalAnim.replaceImage("hero_right_leg2.png", "hero_right_leg2_boot1.png");
			lampAnim.replaceImage("hero_left_leg1.png", "hero_left_leg_boot1.png");
			lampAnim.replaceImage("hero_right_leg1.png", "hero_right_leg_boot1.png");
			lampAnim.replaceImage("hero_left_leg2.png", "hero_left_leg2_boot1.png");
			lampAnim.replaceImage("hero_right_leg2.png", "hero_right_leg2_boot1.png");
			maskAnim.replaceImage("hero_left_leg1.png", "hero_left_leg_boot1.png");
			maskAnim.replaceImage("hero_right_leg1.png", "hero_right_leg_boot1.png");
			maskAnim.replaceImage("hero_left_leg2.png", "hero_left_leg2_boot1.png");
			maskAnim.replaceImage("hero_right_leg2.png", "hero_right_leg2_boot1.png");
			lampMaskAnim.replaceImage("hero_left_leg1.png", "hero_left_leg_boot1.png");
			lampMaskAnim.replaceImage("hero_right_leg1.png", "hero_right_leg_boot1.png");
			lampMaskAnim.replaceImage("hero_left_leg2.png", "hero_left_leg2_boot1.png");
			lampMaskAnim.replaceImage("hero_right_leg2.png", "hero_right_leg2_boot1.png");
		}
	}

	private void exitCrawl() {
		if (!crawling) {
			return;
		}
		// Cleared before setState below so "idle" is not mapped to "crawl_idle".
		crawling = false;
		float oldHeight = bodyHeight;
		float newHeight = crawlHeight;
		float deltaHeight = oldHeight - newHeight;
		setHeight(bodyHeight);
		// 96 - 60 = 36, so Y rises by 18, the inverse of the shift in crouch.
		setY(getY() + deltaHeight / 2);
		maxSpeedX = walkSpeed;
		if (isEnergized()) {
			maxSpeedX = runSpeed;
		}
		setState("idle");
		emitEvent(6);
	}

	private void resetSlip() {
		slipTimer = 0;
		airDrag = 0.9F;
		setState("idle");
	}

	/**
	 * Steering used while isSimulated: each direction gives 3000, so holding both gives 0 and
	 * facingRight becomes true.
	 */
	private void applyMoveInput(float deltaTime, boolean movingLeft, boolean movingRight) {
		float targetX2 = 0;
		if (movingLeft) {
			targetX2 = -3000;
		}
		if (movingRight) {
			targetX2 += 3000;
		}
		if (movingRight || movingLeft) {
			facingRight = movingRight;
		} else {
			// With no input, horizontal speed decays by 1.1 per call, for example 300 to about
			// 272.7.
			velocity.x /= 1.1F;
		}
		acceleration.x = targetX2;
	}

	/**
	 * Gates all input in move: hurt, energized, tied, shielded-hit states, a slip or a moving
	 * ElevatorDoor parent all block it.
	 */
	private boolean canAct() {
		if (state == "attacked") {
			return false;
		}
		if (state == "energized") {
			return false;
		}
		if (state == "tied") {
			return false;
		}
		if (state.equals("attacked_shield")) {
			return false;
		}
		if (state.equals("crawl_attacked_shield")) {
			return false;
		}
		if (slipTimer > 0) {
			return false;
		}
		if (parent != null && parent instanceof ElevatorDoor && ((ElevatorDoor) parent).isMoving()) {
			return false;
		}
		return true;
	}

	private void jump() {
		// Allowed when isSimulated is false or when mounted, never while crawling.
		if ((!isSimulated() || isMounted()) && !crawling) {
			setVelocityY(jumpForce);
			if (isMounted()) {
				// Mounted jumps use 3/8 of jumpForce, 800 giving 300, with no state change or
				// sound.
				setVelocityY(jumpForce * 3 / 8);
				return;
			}
			setState("jump");
			PocongGame.soundPlayer.play("jump.ogg");
			if (MathUtils.randomBoolean()) {
				PocongGame.soundPlayer.play("hup.ogg");
			}
		}
	}

	/**
	 * Places the hand along the swing: index 0 at (+40, +40), 1 at (+60, +20), 2 at (+70, 0), 3 at
	 * (+70, -20), 4 at (+70, -30).
	 */
	private void updateArmPose(int index) {
		if (index == armPose) {
			return;
		}
		armPose = index;
		float v = 0;
		// Indices above 4 match no branch: Y is left alone and v stays 0, so the hand goes to the
		// body X.
		if (index == 0) {
			hand.setY(getY() + 40);
			v = 40;
		} else if (index == 1) {
			hand.setY(getY() + 20);
			v = 60;
		} else if (index == 2) {
			hand.setY(getY() - 0);
			v = 70;
		} else if (index == 3) {
			hand.setY(getY() - 20);
			v = 70;
		} else if (index == 4) {
			hand.setY(getY() - 30);
			v = 70;
		}
		// Facing left mirrors the reach, so pose 0 puts the hand 40 px to the left.
		if (!facingRight) {
			v = -v;
		}
		if (mini) {
			// In mini mode the reach shrinks. 70 * 0.4 * 0.7 gives 19.6.
			v = v * miniScale * 0.7F;
		}
		hand.setX(getX() + v);
	}

	/**
	 * Picks one of two clips at random, using the mini variant when small.
	 */
	private void playVoiceLine() {
		if (MathUtils.randomBoolean()) {
			if (mini) {
				PocongGame.soundPlayer.play("auw_mini.ogg");
			} else {
				PocongGame.soundPlayer.play("auw.ogg");
			}
		} else {
			if (mini) {
				PocongGame.soundPlayer.play("hah_mini.ogg");
			} else {
				PocongGame.soundPlayer.play("hah.ogg");
			}
		}
	}

	private void setState(String state) {
		// "kamehameha" and "energized" are locked; only callers that first write state = "" can
		// leave them.
		if (this.state == "kamehameha") {
			return;
		}
		if (this.state == "energized") {
			return;
		}
		// Crawling maps states to crawl versions and drops jumps entirely.
		if (crawling) {
			if (state.equals("idle")) {
				if (dancing) {
					state = "crawl_dance";
				} else {
					state = "crawl_idle";
				}
			} else if (state.equals("run")) {
				state = "crawl_move";
			} else if (state.equals("attacked")) {
				state = "crawl_attacked";
			} else if (state.equals("jump")) {
				return;
			} else if (state.equals("attacked_shield")) {
				state = "crawl_attacked_shield";
			}
		}
		if (isMounted() && state.equals("jump")) {
			state = "fly";
		}
		// Repeating the current state returns here so its animation is not restarted.
		if (state.equals(this.state)) {
			return;
		}
		this.state = state;
		// Kamehameha and tied have no lamp version, so the plain animator is used; the
		// animListener and releaseTied switch back.
		if (hasLamp() && this.state == "kamehameha") {
			currentAnim = normalAnim;
			setAnimator(currentAnim);
		}
		if (hasLamp() && this.state == "tied") {
			currentAnim = normalAnim;
			setAnimator(currentAnim);
		}
		if (dancing && this.state == "idle") {
			if (currentAnim.hasAnimation("dance")) {
				currentAnim.setAnimation("dance");
				// Aligns the dance with the world beat: a boost time of 3.25 gives 1 - 0.25 =
				// 0.75.
				float fraction = 1 - this.world.getBoostTime() % 1;
				currentAnim.setTime(fraction);
			}
		} else if (this.state != "edging") {
			currentAnim.setAnimation(this.state);
		} else if (currentAnim.hasAnimation("edging")) {
			currentAnim.setAnimation("edging");
		}
	}

	public Image getHeadIcon() {
		return PocongGame.createImage("hero_head2");
	}

	public float getHealthRatio() {
		// knockOut sets health to 0, so the ratio does not go negative after a knockout.
		return health / maxHealth;
	}

	public float getLampTime() {
		return lampTimer;
	}

	public float getMaskTime() {
		return maskTimer;
	}

	public boolean isEquippedAndIdle() {
		return equipped && state == "idle";
	}

	/**
	 * Only the normal and lamp animators get the energized head; turning on leaves maxSpeedX to
	 * energize.
	 */
	private void applyEnergizedAppearance(boolean energized) {
		if (energized) {
			normalAnim.replaceImage("hero_head.png", "hero_head3.png");
			normalAnim.replaceImage("hero_head2.png", "hero_head4.png");
			lampAnim.replaceImage("hero_head.png", "hero_head3.png");
			lampAnim.replaceImage("hero_head2.png", "hero_head4.png");
			PocongGame.soundPlayer.playMusic("energy.ogg");
		} else {
			normalAnim.replaceImage("hero_head3.png", "hero_head.png");
			normalAnim.replaceImage("hero_head4.png", "hero_head2.png");
			lampAnim.replaceImage("hero_head3.png", "hero_head.png");
			lampAnim.replaceImage("hero_head4.png", "hero_head2.png");
			// Turning off restores the walk limit, or the crawl limit when crawling.
			maxSpeedX = walkSpeed;
			if (crawling) {
				maxSpeedX = crawlSpeed;
			}
		}
	}

	public void boardMount(Owl mount) {
		this.mount = mount;
		mount.perchOn(this);
		// Scales the actor's motion to 0.3 while riding.
		speedScale = 0.3F;
		emitEvent(7);
		setState("fly");
	}

	@Override
	protected void onBounce(PhysicsActor other) {
		super.onBounce(other);
		// Any bounce ends a slip early.
		if (slipTimer > 0) {
			resetSlip();
		}
	}

	public boolean isEnergized() {
		return energizedTimer > 0;
	}

	/**
	 * Returns true only when health was lowered; blocked and ignored hits return false.
	 */
	public boolean takeHit(PhysicsActor attacker) {
		if (isInvulnerable()) {
			return false;
		}
		float damage = 1;
		// A hit drops the drum, ends a slip, dismounts and frees the hero from a claw before any
		// damage is worked out.
		if (equipped) {
			setEquipped(false, null);
		}
		if (slipTimer > 0) {
			resetSlip();
		}
		if (isMounted()) {
			dismount();
		}
		if (state.equals("tied")) {
			tiedBy.release(1);
		}
		float speed = 300;
		float vSpeed = 500;
		// Mini mode is thrown harder: 800 sideways and 700 up instead of 300 and 500.
		if (mini) {
			speed = 800;
			vSpeed = 700;
		}
		setVelocityY(vSpeed);
		acceleration.x = 0;
		airDrag = 0;
		if (attacker != null) {
			// The default push is away from the attacker's X; the projectiles below use their own
			// travel direction instead.
			if (attacker.getX() > getX()) {
				setVelocityX(-speed);
			} else {
				setVelocityX(speed);
			}
			boolean pooledKnife = attacker instanceof PooledKnife;
			if (pooledKnife || attacker instanceof BoneProjectile || attacker instanceof DropTrap) {
				if (attacker.velocity.x < 0) {
					setVelocityX(-speed);
				} else {
					setVelocityX(speed);
				}
			}
			if (attacker instanceof Enemy) {
				Enemy e = (Enemy) attacker;
				damage = e.getDamage();
			} else {
				if (pooledKnife) {
					attacker.setPressed(true);
				} else if (attacker instanceof FallingBrick) {
					setVelocityY(100);
				}
			}
		}
		// The shield only blocks attackers other than HarleyKunti
		boolean shield = isShieldUp();
		// Null attackers and HarleyKunti always get through the shield.
		if (attacker == null || attacker instanceof HarleyKunti) {
			shield = false;
		}
		if (shield) {
			tookHit = false;
			PocongGame.soundPlayer.play("shield.ogg");
			// A blocked hit cancels upward speed; with isSimulated false it multiplies the push by
			// 5 (300 to 1500) with almost no drag.
			if (velocity.y > 0) {
				setVelocityY(0);
			}
			if (!isSimulated()) {
				airDrag = 0.02F;
				setVelocityX(velocity.x * 5);
			}
			// Faces the side the push came from, which is toward the attacker.
			if (velocity.x > 0) {
				facingRight = false;
			}
			if (velocity.x < 0) {
				facingRight = true;
			}
			// 0.5 s is already below the 1.5 s flicker threshold, but tookHit is false, so no
			// flicker runs.
			hurtTimer = 0.5F;
			// Shield energy drains by the hit's damage; reaching 0 or less drops the shield.
			shieldEnergy -= damage;
			if (shieldEnergy <= 0) {
				setShield(false, 0);
				emitEvent(9);
			}
			setState("attacked_shield");
			// Crawl speed is lifted for the push and set back to crawlSpeed when onFrame ends the
			// hurt window.
			if (crawling) {
				maxSpeedX = walkSpeed;
			}
			// A blocked knife is turned back: it gets velocity (70, 100) away from its travel
			// direction and a 700 spin.
			if (attacker instanceof PooledKnife) {
				PooledKnife knife = (PooledKnife) attacker;
				knife.arm();
				attacker.ignoreCollision = false;
				attacker.setHeld(true);
				if (attacker.velocity.x < 0) {
					attacker.setVelocity(70, 100);
					attacker.setAngularSpeed(-700);
				} else {
					attacker.setVelocity(-70, 100);
					attacker.setAngularSpeed(700);
				}
			}
			return false;
		}
		tookHit = true;
		// Mini mode doubles incoming damage.
		if (mini) {
			// For example, an enemy damage of 1.5 costs 3 health in mini mode.
			damage *= 2;
		}
		health -= damage;
		if (health <= 0) {
			knockOut();
		} else {
			hurtTimer = 2;
			setState("attacked");
		}
		playVoiceLine();
		emitEvent(2);
		return true;
	}

	/**
	 * Pops the hero up 500 and dismounts; health is not changed.
	 */
	public void onPowerHit(Enemy enemy) {
		setVelocityY(500);
		if (isMounted()) {
			dismount();
		}
	}

	/**
	 * Like takeHit, but the caller gives the exact velocity, and magnitude serves as both damage
	 * and shield drain.
	 */
	public boolean takeKnockback(PhysicsActor attacker, float vx, float vy, float magnitude) {
		if (isInvulnerable()) {
			return false;
		}
		if (equipped) {
			setEquipped(false, null);
		}
		if (slipTimer > 0) {
			resetSlip();
		}
		if (isMounted()) {
			dismount();
		}
		if (state.equals("tied")) {
			tiedBy.release(1);
		}
		acceleration.x = 0;
		airDrag = 0;
		// maxSpeedX is raised to 2000 so the given velocity is not clipped; landingReset makes
		// onOverlap restore the normal limit.
		landingReset = true;
		// In mini mode the saved speeds are the full ones that leaving mini mode restores.
		if (!mini) {
			savedWalkSpeed = walkSpeed;
			savedRunSpeed = runSpeed;
		}
		maxSpeedX = 2000;
		setVelocityX(vx);
		setVelocityY(vy);
		boolean shield = isShieldUp();
		if (attacker == null || attacker instanceof HarleyKunti) {
			shield = false;
		}
		if (shield) {
			tookHit = false;
			PocongGame.soundPlayer.play("shield.ogg");
			if (velocity.y > 0) {
				setVelocityY(0);
			}
			if (!isSimulated()) {
				airDrag = 0.02F;
				setVelocityX(velocity.x * 5);
			}
			if (velocity.x > 0) {
				facingRight = false;
			}
			if (velocity.x < 0) {
				facingRight = true;
			}
			hurtTimer = 0.5F;
			shieldEnergy -= magnitude;
			if (shieldEnergy <= 0) {
				setShield(false, 0);
				emitEvent(9);
			}
			setState("attacked_shield");
			if (crawling) {
				maxSpeedX = walkSpeed;
			}
			return false;
		}
		tookHit = true;
		if (mini) {
			magnitude *= 2;
		}
		health -= magnitude;
		if (health <= 0) {
			knockOut();
		} else {
			hurtTimer = 2;
			setState("attacked");
		}
		playVoiceLine();
		emitEvent(2);
		return true;
	}

	public boolean isHurt() {
		return state == "attacked";
	}

	@Override
	public void onTimer(String name) {
		if (name.equals("attack")) {
			endAttack();
			return;
		}
		if (name.equals("kame")) {
			// Fires 10 px below the centre toward the facing side; unknown timer names are
			// ignored.
			world.fireKame(getX(), getY() - 10, facingRight);
			return;
		}
		if (name.equals("enableKame")) {
			kameReady = true;
		}
	}

	@Override
	public void setWorld(WorldScreen screen) {
		super.setWorld(screen);
		// Create the hand collider used for melee attacks
		if (screen != null && hand == null) {
			hand = new PhysicsActor();
			hand.ignoreCollision = true;
			hand.setHeld(true);
			hand.setRadius(24);
			world.addToWorld(hand);
			hand.setPressed(true);
		}
	}

	@Override
	public void onFrame(float deltaTime) {
		super.onFrame(deltaTime);
		// Timers fire after the base frame update, before the countdowns below.
		actions.update(deltaTime);
		if (facingRight) {
			setScaleX(1);
		}
		if (!facingRight) {
			setScaleX(-1);
		}
		if (energizedTimer > 0) {
			energizedTimer -= deltaTime;
			// At 1.2 s left the music fades over 1 s, once; endEnergy then skips its own fade.
			if (energizedTimer < 1.2F) {
				if (!energyWarned) {
					energyWarned = true;
					PocongGame.soundPlayer.fadeOutMusic("energy.ogg", 1);
				}
			}
			if (energizedTimer <= 0) {
				endEnergy();
			}
		}
		if (vanishTimer > 0) {
			vanishTimer -= deltaTime;
			if (vanishTimer <= 0) {
				getColor().a = 1;
				emitEvent(18);
			}
			// vanishWarnTime is the start value minus 2, so events come only in the first 2 s, for
			// example from 15 down to 13, every 0.05 to 0.1 s.
			if (vanishTimer > vanishWarnTime) {
				sfxTimer -= deltaTime;
				if (sfxTimer < 0) {
					emitEvent(3);
					sfxTimer = MathUtils.random(0.05F, 0.1F);
				}
			}
		}
		if (hurtTimer > 0) {
			hurtTimer -= deltaTime;
			// Flicker starts 0.5 s into a 2 s hurt window and repeats every 0.2 s, with alpha 0.3
			// for the half below 0.1.
			if (hurtTimer < 1.5F) {
				// Skipped while vanished so the vanish alpha is not overwritten.
				if (!isVanished()) {
					flickerTimer -= deltaTime;
					if (flickerTimer < 0) {
						flickerTimer = 0.2F;
					}
					if (tookHit) {
						if (flickerTimer < 0.1F) {
							setColor(1, 1, 1, 0.3F);
						} else {
							setColor(1, 1, 1, 1);
						}
					}
				}
			}
			if (hurtTimer <= 0) {
				if (!isVanished()) {
					setColor(1, 1, 1, 1);
				}
				if (state.equals("attacked_shield")) {
					setState("idle");
				}
				if (state.equals("crawl_attacked_shield")) {
					maxSpeedX = crawlSpeed;
					setState("idle");
				}
			}
		}
		if (attacking) {
			swingTime += deltaTime;
			// The int cast comes before the division: 0.085 s gives 85 / 40 = 2.
			int frameIndex = (int) (swingTime * 1000) / 40;
			updateArmPose(frameIndex);
		} else {
			// Outside a swing the hand sits on the body centre.
			hand.setPosition(getX(), getY());
		}
		if (lampTimer > 0) {
			if (state != "kamehameha" && state != "tied") {
				lampTimer -= deltaTime;
				if (lampTimer <= 0) {
					// Running out of lamp returns to the plain or masked animator.
					equip(false, 0);
				}
			}
		}
		if (maskTimer > 0) {
			maskTimer -= deltaTime;
			// On dropping below zero, setMasked(false) swaps the animator back.
			if (maskTimer < 0) {
				setMasked(false);
			}
		}
		if (slipTimer > 0) {
			slipTimer -= deltaTime;
			if (slipTimer < 0) {
				resetSlip();
			}
		}
		if (forcedDirTimer > 0) {
			forcedDirTimer -= deltaTime;
		}
		if (crawling) {
			crawlStartTimer -= deltaTime;
		}
		// Each crouch call restarts a 0.1 s grace period; after it, the space 32 px above the top
		// is checked every 0.1 s and the hero stands up when free.
		if (crawling && crawlStartTimer < 0) {
			ceilingCheckTimer -= deltaTime;
			if (ceilingCheckTimer < 0) {
				ceilingCheckTimer = 0.1F;
				// Stand up again once there is room above
				if (isFreeAt(getX(), getTop() + 32)) {
					exitCrawl();
				}
			}
		}
		// Ledge checks run every 0.2 s only while standing and not energized.
		if (!crawling && !isEnergized()) {
			edgeCheckTimer -= deltaTime;
			if (edgeCheckTimer < 0) {
				edgeCheckTimer = 0.2F;
				checkLedge();
			}
		}
	}

	public boolean isInvulnerable() {
		if (isEnergized()) {
			return true;
		}
		if (isVanished()) {
			return true;
		}
		if (isLocked()) {
			return true;
		}
		if (hurtTimer > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Direct loss that skips invulnerability, shield, mini doubling and the hurt state.
	 */
	public void takeDamage(float damage) {
		health -= damage;
		if (health <= 0) {
			knockOut();
		}
	}

	/**
	 * Runs in full even when not energized, since knockOut calls it unconditionally.
	 */
	public void endEnergy() {
		applyEnergizedAppearance(false);
		if (!energyWarned) {
			PocongGame.soundPlayer.fadeOutMusic("energy.ogg", 1);
		}
		energyWarned = false;
		energizedTimer = 0;
		emitEvent(12);
	}

	/**
	 * Needs a mount; the callers in this class check isMounted first.
	 */
	public void dismount() {
		mount.fallAway();
		mount = null;
		speedScale = 1;
		emitEvent(8);
		setState("idle");
	}

	public void resetHealth() {
		health = maxHealth;
	}

	/**
	 * Blanking state makes setState re-run for "idle", so the dance starts at once; stopDance does
	 * the reverse.
	 */
	public void startDance() {
		dancing = true;
		if (state == "idle") {
			state = "";
			setState("idle");
		}
	}

	public void grab(Claw claw) {
		tiedBy = claw;
		// Cancelling drops pending attack, kame and enableKame timers, which is why endAttack is
		// called here and releaseTied sets kameReady.
		actions.cancelAll();
		// Blanking lets "tied" override the locked kamehameha or energized state.
		state = "";
		setState("tied");
		ignoreCollision = true;
		setVelocity(0, 0);
		acceleration.x = 0;
		endAttack();
		playVoiceLine();
	}

	public void knockOut() {
		// Leaving the crawl first restores full height and keeps "attacked" from mapping to
		// "crawl_attacked".
		exitCrawl();
		setHeld(true);
		setPressed(true);
		setState("attacked");
		endEnergy();
		locked = true;
		health = 0;
		tookHit = false;
		setColor(1, 1, 1, 1);
		PocongGame.soundPlayer.stopMusic("footstep.ogg");
		emitEvent(1);
		acceleration.x = 0;
	}

	/**
	 * tiedBy is cleared even when the hero was not tied.
	 */
	public void releaseTied() {
		if (isTied()) {
			if (hasLamp()) {
				currentAnim = lampAnim;
				setAnimator(currentAnim);
			}
			setState("idle");
			ignoreCollision = false;
			setVelocityY(100);
			attacking = false;
			kameReady = true;
		}
		tiedBy = null;
	}

	public boolean isLocked() {
		return locked;
	}

	public void stopDance() {
		dancing = false;
		if (state == "idle") {
			state = "";
			setState("idle");
		}
	}

	/**
	 * Variant 1 is the default arm style; only 2 selects the _v2 images.
	 */
	protected void equip(boolean lamp, int lampTime) {
		applyAppearance(lamp, null, lampTime, 1);
	}

	protected void equipWithVariant(boolean lamp, int lampTime, int variant) {
		applyAppearance(lamp, null, lampTime, variant);
	}

	protected void applyAppearance(boolean lamp, Animator anim, int lampTime, int variant) {
		// A knocked-out hero keeps its last look.
		if (isLocked()) {
			return;
		}
		if (lamp) {
			// Use the given animator, or the lamp one by default
			if (anim == null) {
				currentAnim = lampAnim;
			} else {
				currentAnim = anim;
			}
			// The mask takes priority over a passed animator while a lamp is held.
			if (isMasked()) {
				currentAnim = lampMaskAnim;
			}
			lampTimer = lampTime;
			// Variant 2 swaps the right-arm images to _v2 on both lamp animators; any other value
			// swaps them back.
			if (variant == 2) {
				lampAnim.replaceImage("hero_right_arm4_shield.png", "hero_right_arm4_shield_v2.png");
				lampAnim.replaceImage("hero_right_arm4.png", "hero_right_arm4_v2.png");
				lampAnim.replaceImage("hero_right_arm5_lamp.png", "hero_right_arm5_lamp_v2.png");
				lampAnim.replaceImage("hero_right_arm5_shield_lamp.png", "hero_right_arm5_shield_lamp_v2.png");

				lampMaskAnim.replaceImage("hero_right_arm4_shield.png", "hero_right_arm4_shield_v2.png");
				lampMaskAnim.replaceImage("hero_right_arm4.png", "hero_right_arm4_v2.png");
				lampMaskAnim.replaceImage("hero_right_arm5_lamp.png", "hero_right_arm5_lamp_v2.png");
				lampMaskAnim.replaceImage("hero_right_arm5_shield_lamp.png", "hero_right_arm5_shield_lamp_v2.png");
			} else {
				lampAnim.replaceImage("hero_right_arm4_shield_v2.png", "hero_right_arm4_shield.png");
				lampAnim.replaceImage("hero_right_arm4_v2.png", "hero_right_arm4.png");
				lampAnim.replaceImage("hero_right_arm5_lamp_v2.png", "hero_right_arm5_lamp.png");
				lampAnim.replaceImage("hero_right_arm5_shield_lamp_v2.png", "hero_right_arm5_shield_lamp.png");

				lampMaskAnim.replaceImage("hero_right_arm4_shield_v2.png", "hero_right_arm4_shield.png");
				lampMaskAnim.replaceImage("hero_right_arm4_v2.png", "hero_right_arm4.png");
				lampMaskAnim.replaceImage("hero_right_arm5_lamp_v2.png", "hero_right_arm5_lamp.png");
				lampMaskAnim.replaceImage("hero_right_arm5_shield_lamp_v2.png", "hero_right_arm5_shield_lamp.png");
			}
			// Remembered so setShield chooses the matching lamp arm images.
			armStyle = variant;
		} else {
			if (equipped) {
				// While carrying the drum, only remember the animator to return to
				savedAnim = normalAnim;
				if (isMasked()) {
					savedAnim = maskAnim;
				}
			} else {
				currentAnim = normalAnim;
				if (isMasked()) {
					currentAnim = maskAnim;
				}
			}
		}
		// While equipped this reapplies drumAnim, which is still in currentAnim; the blanked state
		// restarts "idle" on the new animator.
		setAnimator(currentAnim);
		state = "";
		setState("idle");
	}

	private float forcedDirTimer;
	private boolean forcedRight;
	private int armStyle;

	/**
	 * For time seconds, move pushes toward right and ignores jump, attack and kame.
	 */
	public void setForcedDirection(boolean right, float time) {
		forcedRight = right;
		forcedDirTimer = time;
	}

	public void move(float deltaTime, boolean moveLeft, boolean moveRight, boolean jump, boolean isAttack,
			boolean kame) {
		// Raw input is kept before any override; onOverlap reads it to pick a landing pose.
		movingRight = moveRight;
		movingLeft = moveLeft;

		if (forcedDirTimer > 0) {
			moveRight = forcedRight;
			moveLeft = !forcedRight;
			jump = false;
			isAttack = false;
			kame = false;
		}
		// When blocked, the button edge flags at the end are not updated either.
		if (!canAct()) {
			PocongGame.soundPlayer.stopMusic("footstep.ogg");
			return;
		}
		if (jump) {
			jump();
		}
		if (isSimulated()) {
			if (!crawling) {
				PocongGame.soundPlayer.stopMusic("footstep.ogg");
			}
			if (!attacking) {
				if (state != "kamehameha") {
					setState("jump");
				}
			}
			applyMoveInput(deltaTime, moveLeft, moveRight);
		} else {
			// Ground handling waits while moving upward, so the frame of a jump leaves its
			// velocity alone.
			if (velocity.y <= 0) {
				airDrag = 0.9F;
				float targetX = 0;
				if (moveLeft) {
					targetX = -3000;
				}
				if (moveRight) {
					targetX += 3000;
				}
				// Holding both directions gives targetX 0 but still plays "run" and faces right.
				if (moveRight || moveLeft) {
					airDrag = 0;
					if (!attacking) {
						if (!crawling) {
							PocongGame.soundPlayer.startMusic("footstep.ogg", true, 0.6F, 0);
						}
						setState("run");
					}
					facingRight = moveRight;
				} else {
					PocongGame.soundPlayer.stopMusic("footstep.ogg");
					if (state != "landing" && !attacking && state != "kamehameha" && state != "equip"
							&& state != "edging") {
						setState("idle");
					}
				}
				if (state == "kamehameha") {
					setVelocityX(0);
					targetX = 0;
				}
				acceleration.x = targetX;
				// A ground swing pins the hero in place.
				if (attacking) {
					airDrag = 0.9F;
					acceleration.x = 0;
					setVelocityX(0);
				}
			}
		}
		if (isAttack) {
			if (!attacking) {
				if (attackReady) {
					if (!crawling) {
						// With the drum on, a new attack press drops it instead of swinging.
						if (equipped) {
							setEquipped(false, null);
						} else {
							if (isSimulated()) {
								setState("attack_air");
							} else {
								setState("attack");
							}
							startAttack();
							swingTime = 0;
						}
					}
				}
			}
		}
		if (kame) {
			if (kameButtonReady) {
				if (!crawling) {
					if (kameReady) {
						if (!equipped) {
							kameReady = false;
							setState("kamehameha");
							// The beam fires 0.3 s in; another kame can start 0.7 s in, once the
							// button has been released.
							actions.schedule("kame", 0.3F);
							actions.schedule("enableKame", 0.7F);
						}
					}
				}
			}
		}
		// Buttons have to be released before they trigger again
		attackReady = !isAttack;
		kameButtonReady = !kame;
	}

	private float savedWalkSpeed;
	private float savedRunSpeed;
	private float savedJumpForce;
	private boolean mini;
	private float crawlStartTimer;
	private float ceilingCheckTimer;

	/**
	 * Returns false and changes nothing when already in the requested mode.
	 */
	public boolean setMini(boolean use) {
		if (use) {
			if (mini) {
				return false;
			}
		} else {
			if (!mini) {
				return false;
			}
		}
		mini = use;
		if (use) {
			savedWalkSpeed = walkSpeed;
			savedRunSpeed = runSpeed;
			savedJumpForce = jumpForce;
			// Mini mode halves walk and run speed (400 to 200, 600 to 300) and cuts the jump to
			// 60% (800 to 480). Width becomes 16 and height 38.4.
			setSize(baseWidth * miniScale, miniHeight);
			walkSpeed = savedWalkSpeed / 2;
			runSpeed = savedRunSpeed / 2;
			jumpForce = savedJumpForce * 0.6F;
			useBuffer = false;
			emitEvent(13);
		} else {
			// Leaving mini restores the speeds saved on entry.
			setSize(baseWidth, bodyHeight);
			walkSpeed = savedWalkSpeed;
			runSpeed = savedRunSpeed;
			jumpForce = savedJumpForce;
			useBuffer = true;
			emitEvent(14);
		}
		maxSpeedX = walkSpeed;
		return true;
	}

	public void activateVanish() {
		setColor(1, 1, 1, 1);
		flickerTimer = 0;
		// Lasts 15 s, or 8 s in mini; with 15 the warning sounds stop at 13.
		vanishTimer = 15;
		if (isMini()) {
			vanishTimer = 8;
		}
		vanishWarnTime = vanishTimer - 2;
		// Fades to 0.3 alpha over 0.5 s with a scene2d action; onFrame sets alpha back to 1 at the
		// end.
		addAction(Actions.alpha(0.3F, 0.5F));
		PocongGame.soundPlayer.play("vanishing.ogg");
		emitEvent(17);
	}

	public boolean isVanished() {
		return vanishTimer > 0;
	}

	public boolean isMini() {
		return mini;
	}

	/**
	 * The drumSign argument is read only when turning on; turning off uses the one stored then, so
	 * callers pass null.
	 */
	public void setEquipped(boolean on, DrumSign drumSign) {
		if (equipped == on) {
			return;
		}
		equipped = on;
		state = "";
		if (on) {
			savedWalkSpeed = walkSpeed;
			savedRunSpeed = runSpeed;
			savedJumpForce = jumpForce;
			// Carrying the drum slows the hero down
			walkSpeed /= 4;
			runSpeed /= 2;
			jumpForce *= 0.6F;
			equipTarget = drumSign;
			savedAnim = currentAnim;
			currentAnim = drumAnim;
			setAnimator(currentAnim);
			setState("equip");
			emitEvent(15);
		} else {
			walkSpeed = savedWalkSpeed;
			runSpeed = savedRunSpeed;
			jumpForce = savedJumpForce;
			currentAnim = savedAnim;
			setAnimator(currentAnim);
			// The drum is put back into the world, before the hero, at its X and resting on the
			// hero's bottom edge.
			world.insertBefore(this, equipTarget);
			equipTarget.setX(getX());
			equipTarget.setY(getBottom() + equipTarget.getHeight() / 2);
			equipTarget = null;
			emitEvent(16);
		}

		maxSpeedX = walkSpeed;
	}

	public boolean isKamehameha() {
		if (state == "kamehameha") {
			return true;
		}
		return false;
	}

	public void energize() {
		// Lasts 15 s, or 8 s in mini; the "energized" state then blocks other states until its
		// animation finishes.
		energizedTimer = 15;
		if (isMini()) {
			energizedTimer = 8;
		}
		setState("energized");
		applyEnergizedAppearance(true);
		setVelocityX(0);
		acceleration.x = 0;
		// Restarts the light, which its listener chains from "run" to "run2".
		lightAnim.setAnimation("run");
		maxSpeedX = runSpeed;
		emitEvent(4);
	}

	public void setShield(boolean up, float shieldDuration) {
		if (up) {
			this.shieldDuration = shieldDuration;
		}
		if (up) {
			PocongGame.soundPlayer.play("shield.ogg");
			// Energy equals the duration and each hit drains its damage, so 5 absorbs five hits of
			// 1.
			shieldEnergy = shieldDuration;
			normalAnim.replaceImage("hero_right_arm1.png", "hero_right_arm1_shield.png");
			normalAnim.replaceImage("hero_right_arm2.png", "hero_right_arm2_shield.png");
			normalAnim.replaceImage("hero_right_arm3.png", "hero_right_arm3_shield.png");
			normalAnim.replaceImage("hero_right_arm5.png", "hero_right_arm5_shield.png");
			normalAnim.replaceImage("hero_right_arm5.png", "hero_right_arm5_shield.png");
			if (armStyle == 2) {
				lampAnim.replaceImage("hero_right_arm4_v2.png", "hero_right_arm4_shield_v2.png");
				lampAnim.replaceImage("hero_right_arm5_lamp_v2.png", "hero_right_arm5_shield_lamp_v2.png");
			} else {
				lampAnim.replaceImage("hero_right_arm4.png", "hero_right_arm4_shield.png");
				lampAnim.replaceImage("hero_right_arm5_lamp.png", "hero_right_arm5_shield_lamp.png");
			}
		} else {
			normalAnim.replaceImage("hero_right_arm1_shield.png", "hero_right_arm1.png");
			normalAnim.replaceImage("hero_right_arm2_shield.png", "hero_right_arm2.png");
			normalAnim.replaceImage("hero_right_arm3_shield.png", "hero_right_arm3.png");
			normalAnim.replaceImage("hero_right_arm5_shield.png", "hero_right_arm5.png");
			normalAnim.replaceImage("hero_right_arm5_shield.png", "hero_right_arm5.png");
			if (armStyle == 2) {
				lampAnim.replaceImage("hero_right_arm4_shield_v2.png", "hero_right_arm4_v2.png");
				lampAnim.replaceImage("hero_right_arm5_shield_lamp_v2.png", "hero_right_arm5_lamp_v2.png");
			} else {
				lampAnim.replaceImage("hero_right_arm4_shield.png", "hero_right_arm4.png");
				lampAnim.replaceImage("hero_right_arm5_shield_lamp.png", "hero_right_arm5_lamp.png");
			}
		}
	}

	public boolean isShieldUp() {
		if (shieldEnergy > 0) {
			return true;
		}
		return false;
	}

	private boolean landingReset = false;
	private float sfxTimer;

	@Override
	protected void onOverlap(PhysicsActor other) {
		// While slipping, landing does not change state or drag.
		if (slipTimer > 0) {
			return;
		}

		airDrag = 0.9F;

		// A fall faster than 500 plays "landing" only without direction input; with input the
		// state is left as it is.
		if (lastVelocity.y < -500) {
			if (!movingLeft && !movingRight) {
				setState("landing");
			}
		} else {
			setState("idle");
		}

		if (state == "attacked") {
			setState("idle");
		}

		// Touching ground ends a ride.
		if (isMounted()) {
			dismount();
		}

		// Restore the speed limit raised by a knockback
		if (landingReset) {
			landingReset = false;
			if (energizedTimer > 0) {
				maxSpeedX = runSpeed;
			} else if (crawling) {
				maxSpeedX = crawlSpeed;
			} else {
				maxSpeedX = walkSpeed;
			}
		}
	}

	/**
	 * Sets power to 0.63 and replaces whichever weapon image the level gave, on the normal and
	 * lamp animators only.
	 */
	public void setTeflon() {
		teflonCoated = true;
		weaponPower = 0.63F;
		int ord = PocongGame.saveData.getWeaponLevel();
		// As in applyEquipment, any bonus has already made the weapon a sword.
		if (ord < 2 && PocongGame.saveData.getSwordBonus() > 0) {
			ord = 2;
		}
		if (ord == 0) {
			normalAnim.replaceImage("hero_stick.png", "hero_teflon.png");
			lampAnim.replaceImage("hero_stick.png", "hero_teflon.png");
		} else if (ord == 1) {
			normalAnim.replaceImage("hero_pipe.png", "hero_teflon.png");
			lampAnim.replaceImage("hero_pipe.png", "hero_teflon.png");
		} else if (ord == 2) {
			normalAnim.replaceImage("hero_sword.png", "hero_teflon.png");
			lampAnim.replaceImage("hero_sword.png", "hero_teflon.png");
		}
	}

	public boolean hasLamp() {
		return lampTimer > 0;
	}

	public void slip() {
		if (isInvulnerable()) {
			return;
		}
		// Slides 450 forward for 1 s with no drag; onFrame, onBounce or a hit ends it through
		// resetSlip.
		slipTimer = 1;
		airDrag = 0;
		if (facingRight) {
			setVelocityX(450);
		} else {
			setVelocityX(-450);
		}
		setState("slip");
		PocongGame.soundPlayer.play("slip.ogg");
	}

	/**
	 * Scales both values by the same ratio: max 10, health 5 and boost 5 give 1.5, so 15 and 7.5.
	 */
	public void boostMaxHealth(float healthBoost) {
		float a = maxHealth;
		float b = (a + healthBoost) / a;
		maxHealth = a * b;
		health *= b;
	}

	public boolean isMasked() {
		return maskTimer > 0;
	}

	public float getBootPower() {
		float modifier = bootPower;
		if (mini) {
			// Mini mode divides power by 3, so a weapon modifier of 3 becomes 1.
			modifier /= 3;
		}
		return modifier;
	}

	public float getWeaponPower() {
		// Same mini division as getBootPower: teflon 0.63 becomes 0.21.
		float modifier = weaponPower;
		if (mini) {
			modifier /= 3;
		}
		return modifier;
	}

	protected void setMasked(boolean masked) {
		if (isLocked()) {
			return;
		}
		if (masked) {
			// The masked variant keeps the mask on for 10 s.
			maskTimer = 10;
			if (hasLamp()) {
				// Re-applies the lamp with the rest time rounded up plus 1, for example 4.3 to 5,
				// keeping the arm style.
				applyAppearance(true, lampMaskAnim, (int) lampTimer + 1, armStyle);
			} else {
				currentAnim = maskAnim;
				setAnimator(currentAnim);
				state = "";
				setState("idle");
			}
			emitEvent(10);
			return;
		}
		if (hasLamp()) {
			applyAppearance(true, lampAnim, (int) lampTimer + 1, armStyle);
		} else {
			currentAnim = normalAnim;
			setAnimator(currentAnim);
			state = "";
			setState("idle");
		}
		emitEvent(11);
	}

	public void crouch() {
		// Restarted on every call, even while crawling, delaying the stand-up check.
		crawlStartTimer = 0.1F;
		if (state.equals("idle") || !isSimulated()) {
			if (crawling) {
				return;
			}
			crawling = true;
			float oldHeight = bodyHeight;
			float newHeight = crawlHeight;
			float deltaHeight = oldHeight - newHeight;
			setHeight(crawlHeight);
			// Shrinks to 60 and lowers Y by 18 so the drop matches exitCrawl's rise.
			setY(getY() - deltaHeight / 2);
			maxSpeedX = crawlSpeed;
			PocongGame.soundPlayer.stopMusic("footstep.ogg");
			setState("crawl_idle");
			emitEvent(5);
		}
	}

	public boolean isMounted() {
		return mount != null;
	}

	public boolean isTied() {
		return state.equals("tied");
	}

	public boolean isTeflon() {
		return teflonCoated;
	}

	public boolean isEquipped() {
		return equipped;
	}

	public float getMountHealth() {
		// Returns the mount's perch timer, or 0 when not riding.
		if (mount == null) {
			return 0;
		}
		return mount.getPerchTimer();
	}
}
