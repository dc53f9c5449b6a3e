/*
 * Runs a boss-arena level on top of BaseLevel by building gates, bag deposits and a sensor from
 * map objects, then switching between a normal and a boss music layer. Touching the bag trigger
 * sets hasItem, after which collected items are used at once. Touching the sensor opens the left
 * gate and brings in the boss music. The static bossAttempt and lastHeroX outlive a reload:
 * onHeroDeath records lastHeroX, and when requestRespawn was called the next loadLevel puts the
 * hero just before the bag deposit if they died past it. If requestRetry was also called, it shows
 * the VS screen with a rising attempt count.
 */
package game.level;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.boss.Enemy;
import app.boss.FirstBoss;
import app.boss.SecondBoss;
import app.event.ActionListener;
import app.event.GameEvent;
import app.physics.PhysicsActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.items.Food;
import game.items.Item;
import game.items.Kamehameha;

public abstract class BossLevel2 extends BaseLevel
{
	/**
	 * Count of consecutive retries that reached the VS screen; loadLevel resets it to 0 on any
	 * load that does not show the screen.
	 */
	private static int bossAttempt;
	/**
	 * Hero x at the last death. It is static so the next load and onFurthestLevelFail can still read it.
	 */
	protected static float lastHeroX;
	protected Gate leftGate;
	protected Gate rightGate;
	/**
	 * Holds whichever bag deposit object the map parsed last; its x is the checkpoint line
	 * compared against lastHeroX.
	 */
	protected BagDeposit bagDeposit;
	/**
	 * Created only for the bag_deposit and bag_deposit3 map objects, so bag_deposit2 never sets
	 * hasItem.
	 */
	private PhysicsActor bagTrigger;
	protected PhysicsActor sensorTrigger;
	protected KameseninNpc helpDialog;
	protected FirstBoss boss;
	private HealthBar healthBar;
	/**
	 * Seconds left before triggerCloseRange may play its sound again; onUpdate counts it down.
	 */
	private float closeRangeCooldown;
	protected boolean hasItem = false;
	/**
	 * Each music name is paired with a second track at 0.7 in playNormalMusic and playBossMusic.
	 */
	private String normalMusic = "boss_music5.ogg";
	private String bossMusic = "boss_music6.ogg";
	private boolean respawnRequested = false;
	protected boolean retryRequested = false;
	private VsScreen vsScreen = null;
	protected boolean helpEnabled = false;
	/**
	 * Set by onHintUsed; until then the help NPC is kept even after it leaves the view.
	 */
	private boolean dialogArmed = false;
	protected int itemLevel;

	public BossLevel2(int levelNumber)
	{
		super(levelNumber);
		// Music for this level is started by playNormalMusic in loadLevel and by playBossMusic in
		// onHeroContact, not through musicName.
		musicName = "";
		itemLevel = 2;
	}

	@Override
	protected void fadeOutStageSounds()
	{
		super.fadeOutStageSounds();
		playNormalMusic(false);
		playBossMusic(false);
	}
	
	@Override
	protected float getInitialDelay()
	{
		return 0;
	}

	@Override
	protected void updateHealthView()
	{
		super.updateHealthView();
		if (healthBar != null)
		{
			// healthBar is null unless showHealthBar(true) ran; the hero ratio fills the left side
			// and the boss ratio the right, both animated.
			healthBar.setFill(hero.getHealthRatio(), boss.getHealthRatio(), false);
		}
	}

	@Override
	protected void onUpdate(float delta)
	{
		super.onUpdate(delta);
		// closeRangeCooldown counts down here and gates triggerCloseRange.
		if (this.closeRangeCooldown > 0f)
		{
			this.closeRangeCooldown -= delta;
		}
		// Drops the help NPC once it is left of the camera's left edge, but only after a hint has
		// been used.
		if (helpDialog != null && dialogArmed && helpDialog.getX() < cameraControl.getLeft())
		{
			removeActorLater(helpDialog);
			helpDialog = null;
		}
	}

	@Override
	protected void energizedHit(Enemy enemy)
	{
		if (enemy instanceof FirstBoss)
		{
			// Both boss types take the hero's knockback and power hit, with 3 for FirstBoss and 2
			// for SecondBoss; other enemies keep the base behaviour.
			enemy.onKnockbackHit(hero, 3);
			PocongGame.soundPlayer.play("hit.ogg");
			hero.onPowerHit(enemy);
		}
		else if (enemy instanceof SecondBoss)
		{
			enemy.onKnockbackHit(hero, 2);
			PocongGame.soundPlayer.play("hit.ogg");
			hero.onPowerHit(enemy);
		}
		else
		{
			super.energizedHit(enemy);
		}
	}

	protected void showVsScreen(int attempt)
	{
		pauseGame(false);
		int bossType = 1;
		// Level 1004 maps to boss type 2, level 1005 to type 3, and every other level to type 1;
		// the type picks the boss picture on the VS screen.
		if (levelNumber == 1004)
		{
			bossType = 2;
		}
		else if (levelNumber == 1005)
		{
			bossType = 3;
		}
		// The game stays paused until the VS screen fires code 0 after its 4-second timer.
		addFrontActor(vsScreen = new VsScreen(getStageWidth(), getStageHeight(), levelNumber, attempt, bossType));
		vsScreen.addListener(new ActionListener()
		{
			@Override
			protected void onAction(int code, Actor actor)
			{
				if (code == 0)
				{
					// Code 0 is fired on every frame once the timer passes zero, so removing the
					// screen here is what stops it.
					removeActor(vsScreen);
					resumeGame();
				}
			}
		});
	}

	@Override
	protected void collectItem(Item item)
	{
		if (hasItem)
		{
			// Once the bag is taken, items are applied immediately instead of going through the
			// base collection.
			useItem(item);

			removeActorLater(item);
			PocongGame.soundPlayer.play("take_item.ogg");
		}
		else
		{
			super.collectItem(item);
		}
	}

	protected void spawnFood()
	{
		PhysicsActor item = new Food();
		// Drops within 300 px either side of the hero, 70% of the stage height above; with the
		// hero at x 1000 the x lies in 700..1300.
		item.setX(MathUtils.random(hero.getX() - 300, hero.getX() + 300));
		item.setY(hero.getY() + getStageHeight() * .7f);
		addToWorld(item);
	}

	@Override
	protected void onHeroContact(PhysicsActor actor)
	{
		super.onHeroContact(actor);

		if (actor == bagTrigger)
		{
			// The bag trigger is one-shot: it is removed, the bag icon is hidden and the bag is
			// drawn on the deposit.
			removeActorLater(actor);
			bagIcon.setVisible(false);
			bagDeposit.showBag();
			hasItem = true;
			PocongGame.soundPlayer.play("take_item.ogg");
		}
		else if (actor == sensorTrigger)
		{
			// One-shot as well; removing it keeps the gate and the music switch from repeating.
			removeActorLater(sensorTrigger);
			if (leftGate != null)
			{
				leftGate.open();
			}
			playNormalMusic(false);
			playBossMusic(true);
		}
		else if (actor instanceof WeaponBox)
		{
			// A weapon box gives a shield with argument 7 and adds 5 coins.
			removeActorLater(actor);
			hero.setShield(true, 7);
			coins += 5;
			coinCounter.setValue(coins);
		}
	}

	protected void spawnRandomItem()
	{
		PhysicsActor item;
		// Drops food with 60% chance and a Kamehameha at itemLevel otherwise.
		if (Math.random() < .6f)
		{
			item = new Food();
		}
		else
		{
			item = new Kamehameha(itemLevel);
		}
		item.setX(MathUtils.random(hero.getX() - 300, hero.getX() + 300));
		item.setY(hero.getY() + getStageHeight() * .7f);
		addToWorld(item);
	}

	public void spawnSpecial()
	{
		PhysicsActor item = new WeaponBox();
		// Placed 100 px past the hero's right edge and 50 px above the hero.
		item.setX(hero.getRight() + 100);
		item.setY(hero.getY() + 50);
		addToWorld(item);
		PocongGame.soundPlayer.play("special.ogg");
	}

	protected void triggerCloseRange()
	{
		if (this.closeRangeCooldown > 0f)
		{
			return;
		}

		// Calls within 7 seconds of the last accepted one return early, so the sound cannot repeat
		// quickly.
		this.closeRangeCooldown = 7;

		PocongGame.soundPlayer.play("close_range1.ogg");
	}

	protected void playBossMusic(boolean play)
	{
		if (play)
		{
			// Starts both boss tracks looping; the second track differs only by its 0.7 argument.
			PocongGame.soundPlayer.playMusicWithFade(bossMusic, true, 1, 1);
			PocongGame.soundPlayer.playMusicWithFade("boss_music4.ogg", true, 0.7f, 1);
		}
		else
		{
			PocongGame.soundPlayer.fadeOutMusic(bossMusic, 1);
			PocongGame.soundPlayer.fadeOutMusic("boss_music4.ogg", 1);
		}
	}

	@Override
	protected void onFurthestLevelFail()
	{
		// Base failure handling runs only with no deposit or when the hero died at or past it;
		// with the deposit at x 2000, a death at 1500 is skipped.
		if (bagDeposit == null || lastHeroX >= bagDeposit.getX())
		{
			super.onFurthestLevelFail();
		}
	}

	protected void playNormalMusic(boolean play)
	{
		if (play)
		{
			PocongGame.soundPlayer.playMusicWithFade(normalMusic, true, 1, 1);
			PocongGame.soundPlayer.playMusicWithFade("boss_music3.ogg", true, 0.7f, 1);
		}
		else
		{
			PocongGame.soundPlayer.fadeOutMusic(normalMusic, 1);
			PocongGame.soundPlayer.fadeOutMusic("boss_music3.ogg", 1);
		}
	}

	protected void showHealthBar(boolean show)
	{
		if (show)
		{
			// The two-sided bar replaces the hero health and coin displays while it is shown.
			heroHealth.setVisible(false);
			coinCounter.setVisible(false);

			pauseFor(0.2f, null);
			// boss must already be set, since its head image and health ratio seed the bar.
			healthBar = new HealthBar(hero.getHeadIcon(), boss.getHeadImage());
			healthBar.setFill(hero.getHealthRatio(), boss.getHealthRatio(), true);
			addFrontActor(healthBar);

			// Centres the bar between backButton's right edge and the stage edge, less the bag
			// icon if shown. Example: stage 1280, anchor 200, icon 80, bar 602 gives right=1000
			// and x=200+(1000-602)/2=399.
			float anchor = this.backButton.getRight();
			float right = this.getStageWidth() - anchor;
			if (bagIcon.isVisible())
			{
				right = this.getStageWidth() - this.bagIcon.getWidth() - anchor;
			}
			healthBar.setX(anchor + (right - healthBar.getWidth()) / 2);
			healthBar.setY(getStageHeight() - healthBar.getHeight() - 6);
		}
		else
		{
			heroHealth.setVisible(true);
			// coinCounter stays hidden in both branches.
			coinCounter.setVisible(false);
			removeActor(healthBar);
			healthBar = null;
		}
	}

	public void requestRetry()
	{
		// Only sets a flag; the next loadLevel reads it and clears it.
		retryRequested = true;
	}

	public void requestRespawn()
	{
		// Read and cleared by the next loadLevel, which uses it to place the hero before the
		// deposit.
		respawnRequested = true;
	}

	@Override
	protected void onHeroDeath()
	{
		// Recorded before the base handling so the value is set for onFurthestLevelFail and the next
		// loadLevel.
		lastHeroX = hero.getX();
		super.onHeroDeath();
		playNormalMusic(false);
		playBossMusic(false);
	}

	@Override
	protected void completeLevel()
	{
		super.completeLevel();
		playNormalMusic(false);
		playBossMusic(false);
	}

	@Override
	protected void onEnemyRemoved(Enemy enemy)
	{
		super.onEnemyRemoved(enemy);
		if (healthBar != null)
		{
			// Only removing the boss refreshes the bar; other enemies leave it untouched.
			if (enemy == boss)
			{
				healthBar.setFill(hero.getHealthRatio(), boss.getHealthRatio(), false);
			}
		}
	}
	

	@Override
	protected void onHintUsed(HintOverlay hintOverlay)
	{
		super.onHintUsed(hintOverlay);
		dialogArmed = true;
	}
	
	
	@Override
	protected boolean tryVideoReward(HintOverlay hint)
	{
		// When the base does not handle the hint, hint index 1 starts the help video with
		// rewardType 2 and listener code 9; the method returns true in every case.
		if (super.tryVideoReward(hint))
		{
			return true;
		}
		else
		{
			if (hint.getIndex() == 1)
			{
				Gdx.app.log("BossLevel1", "Open Video");
				PocongGame.logEvent("boss_help_video_clicked");
				rewardType = 2;
				notifyListener(9);
				hint.scheduleFadeOut();
			}
		}
		return true;
	}
	
	
	
	@Override
	public void dispose()
	{
		super.dispose();
		playNormalMusic(false);
		playBossMusic(false);
	}

	@Override
	public void shakeScreen(boolean stun)
	{
		super.shakeScreen(stun);
		// A stunning shake has a 33% chance to drop a random item near the hero.
		if (stun && Math.random() < 0.33f)
		{
			spawnRandomItem();
		}
	}

	@Override
	protected void loadLevel()
	{
		// super.loadLevel parses the map through onUnknownObject, so bagDeposit is set before it
		// is read below.
		super.loadLevel();

		boolean showVs = false;
		playNormalMusic(true);
		if (respawnRequested)
		{
			respawnRequested = false;
			// With the deposit at x 2000 and a hero 40 px wide, a hero who died at 2500 restarts
			// at x 1959, just left of it.
			if (bagDeposit != null && lastHeroX > bagDeposit.getX())
			{
				hero.setX(bagDeposit.getX() - hero.getWidth() - 1);
				hero.setY(bagDeposit.getY() + hero.getHeight() / 2);
				cameraControl.snapTo(hero);
				if (retryRequested)
				{
					showVs = true;
					bossAttempt++;
					showVsScreen(bossAttempt);
				}
			}
		}
		// Both flags are cleared on every load, so each retry must be requested again before the
		// next reload.
		retryRequested = false;
		// Consecutive retries give attempts 1, 2, 3, and so on; any plain load starts the count
		// over.
		if (!showVs) bossAttempt = 0;
	}

	/**
	 * Left empty, so this level adds no loading overlay.
	 */
	@Override
	protected void addLoadingOverlay()
	{
	}

	@Override
	protected void onUnknownObject(MapObject mo)
	{
		// r stays null for non-rectangle objects, yet every branch below reads r, so those names
		// must come from rectangle objects.
		Rectangle r = null;
		
		if (mo instanceof RectangleMapObject) r = ((RectangleMapObject) mo).getRectangle();
		
		final String name = mo.getName();
		
		if (name.equals("gate"))
		{

			// The closed property is compared as text against "true".
			boolean closed = mo.getProperties().get("closed").toString().equals("true");
			Gate gate = new Gate(r.height, closed);
			// The gate is centred on the rectangle horizontally and stands on its bottom edge.
			gate.setX(r.x + r.width / 2);
			gate.setY(r.y + gate.getHeight() / 2);
			addBody(gate, false);

			if (mo.getProperties().get("id").toString().equals("1"))
			{
				leftGate = gate;
			}
			else if (mo.getProperties().get("id").toString().equals("2"))
			{
				rightGate = gate;
			}
			// Any id is parsed into gateId, but only ids 1 and 2 are also kept as leftGate and
			// rightGate.
			gate.gateId = Integer.parseInt(mo.getProperties().get("id").toString());
			
			gate.addListener(new ActionListener()
			{
				@Override
				protected void onAction(int code, Actor actor)
				{
					Gate gate = (Gate) actor;
					// On code 1 the bat limits become the box of the gate's open height, centred
					// on its y.
					if (code == 1)
					{
						float x1 = actor.getX() - gate.getWidth() / 2;
						float x2 = actor.getX() + actor.getWidth() / 2;
						float y1 = actor.getY() + gate.getOpenHeight() / 2;
						float y2 = actor.getY() - gate.getOpenHeight() / 2;
						setBatLimits(x1, x2, y1, y2);
					}
				}
			});
		}
		else if (name.equals("bag_deposit"))
		{
			// Index 0 selects the first counter picture and adds no extra back picture.
			bagDeposit = new BagDeposit(0);
			bagDeposit.setX(r.x + (r.width - bagDeposit.getWidth()) / 2);
			bagDeposit.setY(r.y);
			addMainActor(bagDeposit);

			// The trigger covers the whole map rectangle, with x and y at its centre as for the
			// other triggers here.
			bagTrigger = new PhysicsActor();
			bagTrigger.setSize(r.width, r.height);
			bagTrigger.setX(r.x + r.width / 2);
			bagTrigger.setY(r.y + r.height / 2);
			addToWorld(bagTrigger);
			// Held and non-colliding, it acts only as a contact sensor for onHeroContact.
			bagTrigger.setHeld(true);
			bagTrigger.ignoreCollision = true;
		}
		else if (name.equals("bag_deposit2"))
		{
			// Index 1 adds the toilet back picture; this deposit gets no trigger.
			bagDeposit = new BagDeposit(1);
			bagDeposit.setX(r.x + (r.width - bagDeposit.getWidth()) / 2);
			bagDeposit.setY(r.y);
			addMainActor(bagDeposit);
		}
		else if (name.equals("bag_deposit3"))
		{
			bagDeposit = new BagDeposit(3);
			bagDeposit.setX(r.x + (r.width - bagDeposit.getWidth()) / 2);
			bagDeposit.setY(r.y);
			addMainActor(bagDeposit);
			
			bagTrigger = new PhysicsActor();
			bagTrigger.setSize(r.width, r.height);
			bagTrigger.setX(r.x + r.width / 2);
			bagTrigger.setY(r.y + r.height / 2);
			addToWorld(bagTrigger);
			bagTrigger.setHeld(true);
			bagTrigger.ignoreCollision = true;
		}
		else if (name.equals("sensor1"))
		{
			sensorTrigger = new PhysicsActor();
			sensorTrigger.setSize(r.width, r.height);
			sensorTrigger.setX(r.x + r.width / 2);
			sensorTrigger.setY(r.y + r.height / 2);
			sensorTrigger.ignoreCollision = true;
			sensorTrigger.setHeld(true);
			addToWorld(sensorTrigger);
		}
	}

	@Override
	protected void unlockNextLevel()
	{
		// Beating this level records boss progress for levelNumber rather than using the base
		// unlock.
		PocongGame.saveData.updateBossProgress(levelNumber);
	}

	@Override
	protected void addSenin(Rectangle r, int i)
	{
		// Only sign 1 gets the help NPC, and only when helpEnabled. After helpAfterFailures+3 attempts,
		// key 1 uses the repeat-offer lines.
		if (helpEnabled && i == 1)
		{
			helpDialog = new KameseninNpc(i, true);
			// The repeat-offer wording for key 1 starts once failures reach helpAfterFailures + 3;
			// with a setting of 5 that is 8 failures.
			if (PocongGame.saveData.getFailures() >= GameConfig.helpAfterFailures + 3)
			{
				helpDialog.dialog.addLine(1, "Ya ampun, masih belum bisa menang ??? ", true);
				helpDialog.dialog.addLine(1, " ..... ", false);
				helpDialog.dialog.addLine(1, "Masih mau perlengkapan tempur?", true);
				helpDialog.dialog.setChoices(1, "Tonton lagi video ini..\n\nMau?", "Oke", "Tidak");
			}
			else
			{
				helpDialog.dialog.addLine(1, "Sepertinya kamu kesulitan di level ini", true);
				helpDialog.dialog.addLine(1, "Ah... jadi malu nih ", false);
				helpDialog.dialog.addLine(1, "Mau saya kasih perlengkapan tempur?", true);
				helpDialog.dialog.setChoices(1, "Tapi tonton dulu video ini..\n\nMau?", "Oke", "Tidak");
			}
			// The key 2 and key 0 lines are added on every path, whatever the failure count.
			helpDialog.dialog.addLine(2, "Sepertinya kamu kepayahan di level ini", true);
			helpDialog.dialog.addLine(2, "Ah... jadi malu nih ", false);
			helpDialog.dialog.addLine(2, "Mau saya kasih perlengkapan perang?", true);
			helpDialog.dialog.setChoices(2, "Tapi tonton dulu video ini..\n\nMau?", "Oke", "Tidak");
			helpDialog.dialog.addLine(0, "Looks like you're having trouble at this level", true);
			helpDialog.dialog.addLine(0, "Actually... yes ", false);
			helpDialog.dialog.setChoices(0, "Do you want some items by watching a video?", "Yes", "No");
			helpDialog.setX(r.x + r.width / 2);
			helpDialog.setY(r.y + helpDialog.getHeight() / 2);
			addToWorld(helpDialog);
		}
	}
	
	
	
	@Override
	protected void onTaskEvent(String s)
	{
		super.onTaskEvent(s);
	}

	/**
	 * Stacks the deposit picture on a counter picture sized to the group and adds a back picture
	 * for index 1 or 3; showBag puts the bag at a fixed spot on it.
	 */
	protected static class BagDeposit extends Group
	{
		public BagDeposit(int index)
		{
			setTransform(false);
			Actor counter;
			if (index == 0)
				counter = PocongGame.createImage("bag_deposit_counter");
			else
				counter = PocongGame.createImage("bag_deposit_counter2");
			addActor(counter);
			// The group takes the counter's size, so the deposit picture set at getHeight sits
			// right on top of it.
			setSize(counter.getWidth(), counter.getHeight());
			counter.setY(-4);

			Actor depositImage = PocongGame.createImage("bag_deposit");
			addActor(depositImage);
			depositImage.setX((getWidth() - depositImage.getWidth()) / 2);
			depositImage.setY(getHeight());
			
			if (index == 1)
			{
				Actor backImage = PocongGame.createImage("bag_deposit_toilet");
				addActor(backImage);
				backImage.setX(38);
				backImage.setY(69);
			}
			else if (index == 3)
			{
				Actor backImage = PocongGame.createImage("bag_deposit_counter_pocong");
				addActor(backImage);
				backImage.setX(40);
				backImage.setY(74);
			}
		}

		public void showBag()
		{
			Actor bagImage = PocongGame.createImage("bag");
			bagImage.setScale(0.6f);
			bagImage.setPosition(126, 120);
			addActor(bagImage);
		}
	}

	/**
	 * Two 270 px tracks 62 px apart with a KO icon between them give a total width of 602; the
	 * left bar is anchored to its track's right edge and the right bar to its track's left edge.
	 */
	private static class HealthBar extends Group
	{
		private Image trackLeft;
		private Image barLeft;

		private Image trackRight;
		private Image barRight;

		public HealthBar(Image heroIcon, Image bossIcon)
		{
			setTransform(false);

			NinePatch trackPatch = new NinePatch(PocongGame.findRegion("hero_health_track2"), 2, 2, 2, 2);
			trackLeft = new Image(trackPatch);
			trackLeft.setWidth(270);
			trackLeft.setY(28);
			addActor(trackLeft);

			NinePatch barPatch = new NinePatch(PocongGame.findRegion("hero_health_bar2"), 2, 2, 2, 2);
			barLeft = new Image(barPatch);
			barLeft.setY(trackLeft.getY());
			barLeft.setWidth(trackLeft.getWidth());
			// Right-aligned so the hero bar shrinks toward the centre.
			barLeft.setX(trackLeft.getRight() - barLeft.getWidth());
			addActor(barLeft);

			trackRight = new Image(trackPatch);
			trackRight.setWidth(270);
			trackRight.setY(trackLeft.getY());
			trackRight.setX(trackLeft.getRight() + 62);
			addActor(trackRight);

			barRight = new Image(barPatch);
			barRight.setY(trackRight.getY());
			barRight.setX(trackRight.getX());
			addActor(barRight);
			barRight.setWidth(trackRight.getWidth());

			Actor koIcon = PocongGame.createImage("ko");
			addActor(koIcon);
			koIcon.setX(trackLeft.getRight() - 4);

			setWidth(trackRight.getRight());
			setHeight(koIcon.getHeight());

			heroIcon.setScale(0.75f);
			addActor(heroIcon);
			heroIcon.setX(-19.5f);
			heroIcon.setY(trackLeft.getY() - heroIcon.getHeight() * 0.75f + 12 + 4);
			
			bossIcon.setOrigin(bossIcon.getWidth() / 2, bossIcon.getHeight() / 2);
			addActor(bossIcon);
			// The negative x scale mirrors the boss icon, and the centred origin keeps the flip in
			// place.
			bossIcon.setScale(-0.5f, 0.5f);
			bossIcon.setX(getWidth() - bossIcon.getWidth() * .5f - 20);
			bossIcon.setY(trackRight.getY() - bossIcon.getHeight() * .5f - 20);
		}

		@Override
		public void act(float delta)
		{
			super.act(delta);
			// Keep the left bar anchored to the right edge while it resizes
			if (barLeft.getActions().size > 0)
			{
				barLeft.setX(trackLeft.getRight() - barLeft.getWidth());
			}
		}

		public void setFill(float fillLeft, float fillRight, boolean instant)
		{
			// A fill of 0.5 gives width 135, and the left bar then starts at x 270 - 135 = 135.
			float width = fillLeft * trackLeft.getWidth();
			if (instant)
			{
				barLeft.setWidth(width);
			}
			else
			{
				// Animated over 0.3 s; act re-anchors x each frame while the action runs.
				barLeft.addAction(Actions.sizeTo(width, barLeft.getHeight(), 0.3f, Interpolation.fade));
			}
			barLeft.setX(trackLeft.getRight() - barLeft.getWidth());

			width = fillRight * trackRight.getWidth();
			if (instant)
			{
				barRight.setWidth(width);
			}
			else
			{
				barRight.addAction(Actions.sizeTo(width, barLeft.getHeight(), 0.3f, Interpolation.fade));
			}
			barRight.setX(trackRight.getX());
		}

	}

	/**
	 * Splash shown before a retried fight: a per-level background, the hero picture for the
	 * attempt and the boss picture. It fades to black in its last second and fires code 0 once the
	 * timer runs out.
	 */
	private static class VsScreen extends Group
	{
		private float timer;
		private Image fadeImage;
		private boolean fadeStarted = false;
		private Texture background;
		private String bgName;

		public VsScreen(float width, float height, int level, int attempt, int boss)
		{
			setSize(width, height);
			setTransform(false);
			bgName = (String) GameConfig.levelBackgrounds.get(level);
			// Levels with no entry in levelBackgrounds use level_bg.
			if (bgName == null) bgName = "level_bg";
			background = new Texture("bgs/" + bgName + ".jpg");
			background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			Image bgImage = new Image(background);
			addActor(bgImage);
			fitActor(bgImage, width, height, true, false);
			
			Actor vsImage = PocongGame.createImage("2/vs");
			addActor(vsImage);
			vsImage.setPosition((width - vsImage.getWidth()) / 2, (height - vsImage.getHeight()) / 2);

			Actor heroImage = PocongGame.createImage("2/vs_hero1");
			// Attempts 2, 3 and 4 have their own pictures, 5 or more share vs_hero5, and anything
			// else uses vs_hero1.
			if (attempt == 2) heroImage = PocongGame.createImage("2/vs_hero2");
			else if (attempt == 3) heroImage = PocongGame.createImage("2/vs_hero3");
			else if (attempt == 4) heroImage = PocongGame.createImage("2/vs_hero4");
			else if (attempt >= 5) heroImage = PocongGame.createImage("2/vs_hero5");
			addActor(heroImage);
			heroImage.setX(vsImage.getX() - 35);
			heroImage.setY((height - heroImage.getHeight()) / 2);
			
			Actor bossImage;
			if (boss == 2)
			{
				bossImage = PocongGame.createImage("2/vs_boss2");			
			}
			else if (boss == 3)
			{
				bossImage = PocongGame.createImage("2/vs_boss3");			
			}
			else bossImage = PocongGame.createImage("2/vs_boss1");
			
			addActor(bossImage);
			bossImage.setY((height - bossImage.getHeight()) / 2);
			bossImage.setX(vsImage.getRight() - 100);
			
			NinePatch patch = new NinePatch(PocongGame.findRegion("black"), 4, 4, 4, 4);
			fadeImage = new Image(patch);
			fadeImage.setSize(width, height);
			// Four seconds in all: the fade begins after 3 s, when under 1 s remains.
			timer = 4;
		}

		@Override
		public void act(float delta)
		{
			super.act(delta);

			timer -= delta;
			if (timer < 1 && !fadeStarted)
			{
				fadeStarted = true;
				addActor(fadeImage);
				fadeImage.getColor().a = 0;
				fadeImage.addAction(Actions.fadeIn(1));
			}
			if (timer < 0)
			{
				fire(new GameEvent(0));
			}
		}

		protected void fitActor(Actor actor, float width, float height, boolean centerH, boolean centerV)
		{
			float scaleX = 1;
			float scaleY = 1;

			float scale = 1;

			// Scales to cover the area with the aspect ratio kept: a 2000x1000 image on 1280x720
			// takes the height scale 0.72 and becomes 1440x720, centred at x -80.
			float actorSize = actor.getWidth() / actor.getHeight();
			float arenaSize = width / height;

			if (actorSize > arenaSize)
			{
				scale = height / actor.getHeight();
			}
			else scale = width / actor.getWidth();

			scaleX *= scale;
			scaleY *= scale;

			actor.setWidth(actor.getWidth() * scaleX);
			actor.setHeight(actor.getHeight() * scaleY);

			if (centerH) actor.setX((getWidth() - actor.getWidth()) / 2);
			if (centerV) actor.setY((getHeight() - actor.getHeight()) / 2);
		}

		@Override
		protected void setParent(Group parent)
		{
			super.setParent(parent);
			// The background texture is disposed on removal, so a removed VsScreen cannot be shown
			// again.
			if (parent == null)
			{
				background.dispose();
			}
		}
	}
}
