/*
 * Runs a bridge chase level in which a flying platform follows the hero from a start zone to the
 * finish, while ticket prompts sell gate changes for coins. Named map objects become gates, ticket
 * prompts, a bag deposit zone, the platform and the start zone in onUnknownObject. The contact
 * handlers then drive the run, and onUpdate keeps the platform under the hero. Purchases go
 * through a modal dialog that pauses the game and records the ticket and its cost in save data.
 * loadLevel and addSenin read that save data back to remove bought prompts, pick the platform's
 * speed tier and decide on the hint NPC.
 */
package game.level;

import app.assets.PocongGame;
import app.boss.ThirdBoss;
import app.core.BaseGame;
import app.core.UiUtils;
import app.physics.PhysicsActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import game.items.Item;
import app.event.ActionListener;
import app.event.GameEvent;

import java.util.Iterator;

public class BridgeLevel extends BaseLevel {
	
	/**
	 * Bag shown at the deposit spot, created from the "bag_deposit" object and revealed on the
	 * first contact with depositZone.
	 */
	private BossLevel2.BagDeposit bagItem;
	private PhysicsActor depositZone;
	/**
	 * Once true, collectItem uses each item at once instead of handing it to the base class.
	 */
	private boolean bagCollected;
	/**
	 * Created from "boss_bridge_start"; onUpdate reads it on every frame while the hero is present
	 * and unlocked, so the map must contain that object.
	 */
	private ThirdBoss platform;
	private PhysicsActor startZone;
	/**
	 * Run time in seconds, counted only between start-zone contact and completeLevel.
	 */
	private float elapsed;
	private boolean timerRunning;
	private KameseninNpc introDialog;
	/**
	 * Set by triggerBossIntro; when set before loadLevel, the hero starts 300 units left of the
	 * deposit zone.
	 */
	private boolean bossIntroReady;
	
	/**
	 * Handles action 1 from a ticket prompt by opening a purchase dialog whose text and price
	 * depend on textId: 1 costs 1000, 2 costs 500, and any other id costs 1.
	 */
	private ActionListener ticketListener = new ActionListener(){
		@Override
		protected void onAction(int what, Actor sender){
			ReadPrompt ticket = (ReadPrompt)sender;
			if(what == 1){
				if(ticket.textId == 1){
					openPurchaseDialog(PocongGame.localizer.getString(27), ticket.textId, 1000);
				}else if(ticket.textId == 2){
					openPurchaseDialog(PocongGame.localizer.getString(28), ticket.textId, 500);
				}else{
					openPurchaseDialog(PocongGame.localizer.getString(29), ticket.textId, 1);
				}
			}
		}
	};
	
	/**
	 * Limits the close-range sound to the first hero death in this level instance.
	 */
	private boolean closeRangeSoundPlayed = false;
	/**
	 * Cleared by addSenin whenever the hint NPC must not appear, and never set back to true.
	 */
	private boolean introAllowed = true;
	
	/**
	 * Speed tier passed to platform.flyTo; loadLevel sets 2 for ticket 2 and 3 for ticket 1, with
	 * ticket 1 winning when both are bought.
	 */
	private int ticketTier = 1;
	
	public BridgeLevel(int n){
		super(n);
		tmxPath = "tiled/bridge.tmx";
	}
	
	/**
	 * Event 1 (close) only removes the dialog and resumes the game. Event 2 (buy) also closes the
	 * gate with this id, then stores the ticket as bought and subtracts price from the coins.
	 */
	private void openPurchaseDialog(String string, final int id, final int price){
		final PurchaseDialog dialog = new PurchaseDialog(string, price);
		addFrontActor(dialog);
		center(dialog);
		pauseGame(false);
		dialog.addListener(new ActionListener(){
			@Override
			protected void onAction(int what, Actor sender){
				if(what == 1){
					removeActor(dialog);
					resumeGame();
				}else if(what == 2){
					removeActor(dialog);
					resumeGame();
					// The scan stops at the first Gate whose gateId matches, so only one gate per
					// id is closed.
					Iterator iterator = getWorld().getBodies().iterator();
					while(iterator.hasNext()){
						PhysicsActor actor = (PhysicsActor)iterator.next();
						if(actor instanceof Gate){
							Gate gate = (Gate)actor;
							if(gate.gateId == id){
								gate.close();
								break;
							}
						}
					}
					PocongGame.saveData.setTicketBought(id);
					PocongGame.saveData.addCoins(-price);
				}
			}
		});
	}
	
	/**
	 * Full-screen group holding a centered 450x370 panel with a title, a close button and a price
	 * tag; it fires GameEvent 1 for close and 2 for buy.
	 */
	private class PurchaseDialog extends Group{
		
		public PurchaseDialog(String string, int price){
			setTransform(false);
			setSize(BaseGame.getWorldWidth(), BaseGame.getWorldHeight());
			NinePatch ninePatch = new NinePatch(PocongGame.findRegion("out/ivt_bg"), 47, 47, 47, 47);
			Actor bg = new Image(ninePatch);
			bg.setSize(450, 370);
			addActor(bg);
			bg.setX((getWidth() - bg.getWidth()) / 2);
			bg.setY((getHeight() - bg.getHeight()) / 2);
			
			Actor label = UiUtils.createLabel(string, PocongGame.font40, new Color(0x474202FF));
			addActor(label);
			label.setX((getWidth() - label.getWidth()) / 2);
			label.setY(bg.getTop() - label.getHeight() - 60);
			
			Actor close = PocongGame.createImageButton("out/ivt_close_btn");
			addActor(close);
			close.setX(bg.getRight() - close.getWidth() / 2 - 20);
			close.setY(bg.getTop() - close.getHeight() / 2 - 20);
			close.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y){
					fire(new GameEvent(1));
				}
			});
			
			Actor price_text = PocongGame.createImage("out/shop_price_tag_ticket");
			addActor(price_text);
			price_text.setX((getWidth() - price_text.getWidth()) / 2);
			price_text.setY(bg.getY() + 130);
			
			Actor priceLabel = UiUtils.createLabel(price + "", PocongGame.font30, new Color(0x2D1911FF));
			addActor(priceLabel);
			// Right-aligns the price number inside the tag with a 20-unit margin.
			priceLabel.setX(price_text.getRight() - priceLabel.getWidth() - 20);
			priceLabel.setY(price_text.getY() + 3);
			
			// the buy button only appears when the player can afford the ticket
			if(price > PocongGame.saveData.getCoins()){
				return;
			}
			
			Actor buyBtn = PocongGame.createImageButton("out/buy_btn");
			addActor(buyBtn);
			buyBtn.setX((getWidth() - buyBtn.getWidth()) / 2);
			buyBtn.setY(bg.getY() + 50);
			buyBtn.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y){
					fire(new GameEvent(2));
				}
			});
		}
		
	}
	
	@Override
	protected boolean allowLayer(String layerName){
		if(PocongGame.localizer.getLanguage() == 1
				|| PocongGame.localizer.getLanguage() == 2){
			return !layerName.equals("layer_lang_en");
		}
		return PocongGame.localizer.getLanguage() != 0 || !layerName.equals("layer_lang");
	}
	
	@Override
	protected void onHeroDeath(){
		super.onHeroDeath();
		PocongGame.soundPlayer.stopMusic("energy.ogg");
		if(!closeRangeSoundPlayed){
			PocongGame.soundPlayer.play("close_range1.ogg");
			closeRangeSoundPlayed = true;
		}
	}
	
	@Override
	protected void onUpdate(float delta){
		super.onUpdate(delta);
		if(timerRunning){
			elapsed += delta;
		}
		
		// the platform keeps itself at a fixed height below the hero
		if(hero != null && !hero.isLocked()){
			float dist = hero.getBottom() - platform.getBottom();
			// Proportional pull toward a 120-unit gap: if the hero's bottom is 200 above the
			// platform's, (200 - 120) * 2 = 160 upward; a gap of 120 gives 0, and a smaller gap
			// moves the platform down.
			float velocity = (dist - 120) * 2;
			platform.setVelocityY(velocity);
		}
		
	}
	
	@Override
	protected void collectItem(Item item){
		// After the bag is collected, items are applied and removed directly, bypassing the base
		// collection.
		if(bagCollected){
			useItem(item);
			removeActorLater(item);
			PocongGame.soundPlayer.play("take_item.ogg");
			return;
		}
		super.collectItem(item);
	}
	
	@Override
	protected void onHeroContact(PhysicsActor actor){
		super.onHeroContact(actor);
		if(actor instanceof ReadPrompt){
			((ReadPrompt)actor).showButton();
		}else if(actor == depositZone){
			// Removing the zone makes this branch run only once.
			removeActorLater(actor);
			bagIcon.setVisible(false);
			bagItem.showBag();
			bagCollected = true;
			PocongGame.soundPlayer.play("take_item.ogg");
		}else if(actor == startZone){
			// Starting the run resets the timer and swaps the level music for energy.ogg. Clearing
			// musicName lets the hero listener from loadLevel restart energy.ogg on action 12.
			elapsed = 0;
			timerRunning = true;
			startZone.setPressed(true);
			platform.flyTo(finishActor.getX(), ticketTier);
			PocongGame.soundPlayer.stopMusic(musicName);
			musicName = null;
			PocongGame.soundPlayer.playMusic("energy.ogg");
		}else if(actor == platform){
			// Touching the platform knocks the hero out and throws them up and right at 300 on
			// each axis.
			hero.knockOut();
			hero.setVelocityY(300);
			hero.setVelocityX(300);
			platform.setPressed(true);
			updateHealthView();
			PocongGame.soundPlayer.play("hit2.ogg");
		}
	}
	
	/**
	 * Only sets a flag, which loadLevel reads, so it must be called before the level loads.
	 */
	public void triggerBossIntro(){
		bossIntroReady = true;
	}
	
	@Override
	protected void onUnknownObject(MapObject mapObject){
		// rect stays null for objects that are not rectangles, and every handled name reads it, so
		// those objects must be rectangles. Unmatched names are ignored.
		Rectangle rect = null;
		if(mapObject instanceof RectangleMapObject){
			rect = ((RectangleMapObject)mapObject).getRectangle();
		}
		String name = mapObject.getName();
		if(name.equals("gate")){
			int id = Integer.parseInt(mapObject.getProperties().get("id").toString());
			boolean closed = mapObject.getProperties().get("closed").toString().equals("true");
			// A gate whose ticket is already bought is built open whatever its "closed" property
			// says.
			if(PocongGame.saveData.isTicketBought(id)){
				closed = false;
			}
			Gate gate = new Gate(rect.height, closed);
			gate.setX(rect.x + rect.width / 2);
			gate.setY(rect.y + gate.getHeight() / 2);
			gate.gateId = id;
			addBody(gate, false);
		}else if(name.equals("ticket")){
			int type = Integer.parseInt(mapObject.getProperties().get("id").toString());
			ReadPrompt ticket = new ReadPrompt(type, rect.width, rect.height);
			ticket.setPosition(rect.x + rect.width / 2, rect.y + ticket.getHeight() / 2);
			addToWorld(ticket);
			ticket.addListener(ticketListener);
		}else if(name.equals("bag_deposit")){
			// The bag is a plain actor aligned bottom-centre. depositZone is a separate held,
			// non-colliding body over the same rectangle so that contact can be detected.
			bagItem = new BossLevel2.BagDeposit(0);
			bagItem.setX(rect.x + (rect.width - bagItem.getWidth()) / 2);
			bagItem.setY(rect.y);
			addMainActor(bagItem);
			
			depositZone = new PhysicsActor();
			depositZone.setSize(rect.width, rect.height);
			depositZone.setX(rect.x + rect.width / 2);
			depositZone.setY(rect.y + rect.height / 2);
			addToWorld(depositZone);
			depositZone.setHeld(true);
			depositZone.ignoreCollision = true;
		}else if(name.equals("boss_bridge_start")){
			platform = new ThirdBoss();
			// Unlike the other objects, the platform is placed at the rectangle's corner and not
			// centered.
			platform.setPosition(rect.x, rect.y);
			addToWorld(platform);
		}else if(name.equals("start")){
			startZone = new PhysicsActor();
			startZone.setSize(rect.width, rect.height);
			startZone.setPosition(rect.x + rect.width / 2, rect.y + rect.height / 2);
			addToWorld(startZone);
			startZone.ignoreCollision = true;
			startZone.setHeld(true);
		}
	}
	
	@Override
	public void dispose(){
		PocongGame.soundPlayer.stopMusic("energy.ogg");
		super.dispose();
	}
	
	@Override
	protected void unlockNextLevel(){
		PocongGame.saveData.updateBossProgress(levelNumber);
	}
	
	@Override
	protected void completeLevel(){
		super.completeLevel();
		// Stopping the timer here leaves elapsed holding the final run time.
		timerRunning = false;
		PocongGame.soundPlayer.stopMusic("energy.ogg");
	}
	
	@Override
	protected void loadLevel(){
		// The base load builds the map objects through onUnknownObject, so the steps below can
		// find the tickets, zones and hero.
		super.loadLevel();
		
		// tickets already bought are not placed again
		for(int id = 1; id < 4; ++id){
			if(PocongGame.saveData.isTicketBought(id)){
				for(PhysicsActor actor : getActors()){
					if(actor instanceof ReadPrompt){
						ReadPrompt ticket = (ReadPrompt)actor;
						if(ticket.textId == id){
							removeActorLater(actor);
						}
					}
				}
			}
		}
		// Places the hero 300 units left of the deposit zone and snaps the camera to them.
		if(bossIntroReady){
			hero.setX(depositZone.getLeft() - 300);
			hero.setY(depositZone.getBottom() + hero.getHeight() / 2);
			cameraControl.snapTo(hero);
		}
		if(PocongGame.saveData.isTicketBought(2)){
			ticketTier = 2;
		}
		if(PocongGame.saveData.isTicketBought(1)){
			ticketTier = 3;
		}
		hero.addListener(new ActionListener(){
			@Override
			protected void onAction(int what, Actor sender){
				if(what == 12){
					if(musicName == null){
						PocongGame.soundPlayer.stopMusic(musicName);
						PocongGame.soundPlayer.playMusic("energy.ogg");
					}
				}
			}
		});
	}
	
	@Override
	protected void addSenin(final Rectangle rect, int id){
		boolean ticket1 = PocongGame.saveData.isTicketBought(1);
		boolean ticket2 = PocongGame.saveData.isTicketBought(2);
		boolean ticket3 = PocongGame.saveData.isTicketBought(3);
		boolean mode2 = PocongGame.saveData.getCurrentLevel() == this.levelNumber;
		if(mode2){
			if(!ticket2 && ticket3){
				if(PocongGame.saveData.getFailures() < 10){
					introAllowed = false;
				}
			}else if(ticket2){
				if(PocongGame.saveData.getFailures() < 20){
					introAllowed = false;
				}
			}
		}else{
			introAllowed = false;
		}
		if(ticket1){
			introAllowed = false;
		}
		if(introAllowed){
			// Only the senin with id 1 is ever created.
			if(id == 1){
				introDialog = new KameseninNpc(id, false);
				if(!ticket2 && ticket3){
					// Each hint is added once per language id 1, 2 and 0, the same ids allowLayer
					// checks.
					introDialog.dialog.addLine(1, "Jadi orang miskin memang susah", true);
					introDialog.dialog.addLine(1, "Modal dikit lah", true);
					introDialog.dialog.addLine(1, "Coba beli tiket yang lain", true);
					introDialog.dialog.addLine(2, "Jadi orang miskin memang payah", true);
					introDialog.dialog.addLine(2, "Modal sikit lah", true);
					introDialog.dialog.addLine(2, "Cuba beli tiket yang lain", true);
					introDialog.dialog.addLine(0, "Being poor is troubled", true);
					introDialog.dialog.addLine(0, "Why don't try another ticket?", true);
				}else if(ticket2){
					introDialog.dialog.addLine(1, "Stress belum?", true);
					introDialog.dialog.addLine(1, "Coba beli tiket dewasa!", true);
					introDialog.dialog.addLine(2, "Stress belum?", true);
					introDialog.dialog.addLine(2, "Cuba beli tiket dewasa!", true);
					introDialog.dialog.addLine(0, "Already frustrated?", true);
					introDialog.dialog.addLine(0, "Try the adult ticket!", true);
				}
				introDialog.setX(rect.x + rect.width / 2);
				introDialog.setY(rect.y + introDialog.getHeight() / 2);
				addToWorld(introDialog);
			}
		}
	}
}
