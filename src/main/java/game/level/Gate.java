/*
 * Collision-free held actor, two stretching poles and a sign, whose height moves between
 * closedHeight (16) and openHeight. open, close, startOpening and startClosing only set a
 * direction flag; onFrame then changes the height by 500 per second, clamps it, emits event 1 on
 * arrival and re-lays the parts through layoutParts. baseY, captured when the gate joins a world,
 * anchors the bottom edge during the motion.
 */
package game.level;

import app.assets.PocongGame;
import app.physics.PhysicsActor;
import app.physics.WorldScreen;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Gate extends PhysicsActor {
	public int gateId;
	private float baseY;
	private boolean opening;
	private boolean closing;
	private float openHeight;
	protected float closedHeight;
	protected String poleImageName;
	private Image leftPole;
	private Image rightPole;
	private Image sign;

	public Gate(float openHeight, boolean closed) {
		this.openHeight = openHeight;
		closedHeight = 16.0f;
		poleImageName = "gate_pole";
		// Runs before the pole images are built, so an override can change poleImageName and the
		// poles below use it.
		initPole();
		setWidth(64.0f);
		if (closed) {
			setHeight(this.openHeight);
		} else {
			setHeight(closedHeight);
		}
		ignoreCollision = true;
		setHeld(true);

		// Nine-patch with 1-unit borders (2 at the bottom) so the pole can stretch to any height.
		NinePatch pole = new NinePatch(PocongGame.findRegion(poleImageName), 1, 1, 1, 2);
		leftPole = new Image(pole);
		leftPole.setX(-getWidth() / 2.0f + 8.0f);
		leftPole.setY(-getHeight() / 2.0f);
		addActor(leftPole);
		leftPole.setHeight(getHeight() - 8.0f);

		pole = new NinePatch(PocongGame.findRegion(poleImageName), 1, 1, 1, 2);
		rightPole = new Image(pole);
		rightPole.setX(getWidth() / 2.0f - 8.0f - rightPole.getWidth());
		rightPole.setY(-getHeight() / 2.0f);
		addActor(rightPole);
		rightPole.setHeight(getHeight() - 8.0f);

		sign = PocongGame.createImage("gate");
		sign.setX(-sign.getWidth() / 2.0f);
		addActor(sign);
		sign.setY(getHeight() / 2.0f - sign.getHeight());
		fadeSpeed = 0.3f;
	}

	private void notifyMoved() {
		emitEvent(1);
	}

	@Override
	public void setWorld(WorldScreen world) {
		super.setWorld(world);
		if (world != null) {
			// Recorded only once the gate is in a world; layoutParts keeps the bottom edge at this
			// y.
			baseY = getBottom();
		}

	}

	@Override
	public void onFrame(float delta) {
		super.onFrame(delta);
		if (opening) {
			// Grows 500 units per second; e.g. from 16 to an openHeight of 200 takes about 0.37 s.
			setHeight(getHeight() + delta * 500.0f);
			if (getHeight() > openHeight) {
				setHeight(openHeight);
				opening = false;
				notifyMoved();
			}

			layoutParts();
		} else {
			if (closing) {
				setHeight(getHeight() - delta * 500.0f);
				if (getHeight() < closedHeight) {
					setHeight(closedHeight);
					closing = false;
					notifyMoved();
				}

				layoutParts();
			}
		}

	}

	public void open() {
		startOpening(true);
	}

	public void startOpening(boolean sound) {
		// A gate already at its open height ignores the call and plays no sound.
		if (!isOpen()) {
			opening = true;
			closing = false;
			if (sound) {
				PocongGame.soundPlayer.play("gate.ogg");
			}
		}
	}

	public float getOpenHeight() {
		return openHeight;
	}

	protected void initPole() {
	}

	public boolean isOpen() {
		// Exact equality holds because onFrame clamps the height to openHeight when opening ends.
		return getHeight() == openHeight;
	}

	public void close() {
		startClosing(true);
	}

	public void startClosing(boolean sound) {
		// Closing starts only from the exact open height; a call while the gate is still rising
		// does nothing.
		if (isOpen()) {
			closing = true;
			opening = false;
			if (sound) {
				PocongGame.soundPlayer.play("gate.ogg");
			}
		}
	}

	protected void layoutParts() {
		// keeps the bottom edge fixed while the height changes
		setY(getHeight() / 2.0f + baseY);
		sign.setY(getHeight() / 2.0f - sign.getHeight());
		leftPole.setY(-getHeight() / 2.0f);
		leftPole.setHeight(getHeight() - 8.0f);
		rightPole.setY(-getHeight() / 2.0f);
		rightPole.setHeight(getHeight() - 8.0f);
	}
}
