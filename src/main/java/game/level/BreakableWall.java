/*
 * Provides a wall body sized to a map rectangle, covered by separate 64 px blocks added to the
 * world. breakWall removes the body, lets every block collide, fall and spin, plays a sound and
 * starts the first block's countdown. That countdown, after two frames, emits event 1 from the
 * wall. When the wall is made breakable, onFrame polls checkTrigger until the hero stands on top.
 * It then counts down 0.5 seconds and breaks the wall once.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.assets.PocongGame;
import app.physics.PhysicsActor;

public class BreakableWall extends PhysicsActor {
	private boolean breakable= false;
	private BaseLevel stage;
	private Array blocks;
	private float breakTimer= 0;

	public BreakableWall(BaseLevel stage, Rectangle rect) {
		this.stage= stage;
		// Block counts truncate. A 200 by 130 rectangle gets 3 columns and 2 rows, and the
		// leftover strip gets no blocks.
		int h= (int) (rect.height / 64);
		int w= (int) (rect.width / 64);
		setSize(rect.width, rect.height);
		blocks= new Array();
		for (int i= 0; i < h; i++) {
			for (int j= 0; j < w; j++) {
				BreakBlock block= new BreakBlock();
				blocks.add(block);
				// Each block is centred in its cell, so column j sits at rect.x + j*64 + 32.
				block.setX(rect.x + j * block.getWidth() + block.getWidth() / 2);
				block.setY(rect.y + i * block.getHeight() + block.getHeight() / 2);
				stage.addToWorld(block);
			}
		}
	}
	
	@Override
	public void onFrame(float dt) {
		super.onFrame(dt);
		
		if (breakable) {
			if (!triggered) {
				checkTrigger();
				return;
			}
			if (breakTimer > 0) {
				breakTimer -= dt;
				// breakable is cleared before breakWall so the countdown cannot break the wall a
				// second time.
				if (breakTimer <= 0) {
					breakable= false;
					breakWall();
				}
			}
		}
	}
	
	private boolean triggered= false;
	private int checkCooldown= 0;
	// Checked every 20 frames: starts the break timer once the hero stands on top of the wall
	private void checkTrigger() {
		// The cooldown starts at 0, so the first call checks at once. After each check, the next
		// 20 calls return early.
		if (checkCooldown-- > 0) {
			return;
		}
		checkCooldown= 20;
		Hero hero= stage.getHero();
		// The hero's centre x must lie within the wall's horizontal span.
		if (hero.getX() < this.getLeft() || hero.getX() > this.getRight()) {
			return;
		}
		// The hero's bottom must be within 2 px of the wall's top, which means standing on it
		// rather than touching a side.
		if (hero.getBottom() < this.getTop() - 2 || hero.getBottom() > this.getTop() + 2) {
			return;
		}
		triggered= true;
		breakTimer= 0.5f;
	}
	
	public void breakWall() {
		stage.removeBodyLater(this);
		
		for (Object e:blocks) {
			BreakBlock block= (BreakBlock) e;
			// Blocks collide only from here on. Each gets a downward speed between 0 and 60 and a
			// spin between -60 and 60.
			block.ignoreCollision= false;
			block.setVelocityY(MathUtils.random(-60f, 0f));
			block.setAngularSpeed(MathUtils.random(-60f, 60f));
		}
		PocongGame.soundPlayer.play("hit_ground.ogg");
		
		((BreakBlock)blocks.get(0)).startBreak();
	}
	
	public void setBreakable(boolean value) {
		breakable= value;
	}

	private class BreakBlock extends PhysicsActor {
		private boolean breaking= false;
		private int breakFrames= 2;

		public BreakBlock() {
			setSize(64, 64);
			setImage(PocongGame.createImage("break_block"));
			
			ignoreCollision= true;
			setHeld(true);
			setPressed(true);
		}
		
		@Override
		public void onOutOfView(float dt) {
			super.onOutOfView(dt);
			
			// Only blocks moving downward are removed once out of view; blocks still in place
			// stay.
			if (velocity.y < 0) {
				worldScreen.removeActorLater(this);
			}
		}
		
		@Override
		public void onFrame(float dt) {
			super.onFrame(dt);
			
			if (breaking) {
				breakFrames--;
				if (breakFrames == 0) {
					breaking= false;
					BreakableWall.this.emitEvent(1);
				}
			}
		}
		
		public void startBreak() {
			breaking= true;
		}
	}
}
