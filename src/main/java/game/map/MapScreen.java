/*
 * Builds a horizontally scrollable world map of level nodes from a table of id, x, y and type
 * entries, unlocks and numbers each node against saved progress, and reports the player's choices
 * to the screen's listener through numeric notify ids. buildScreen calls buildMap, which fills
 * mapGroup with paper backgrounds, world labels, nodes, shop buttons and a bottom bar; show then
 * slides the map in. A drag listener on the front stage moves the map through scrollMap, which
 * stores the position in a static field so a rebuilt screen reopens at the same place. A long drag
 * clears inputEnabled, and every click listener checks that flag before acting. A node click opens
 * a LevelPopup, and confirming it slides the map away and fires ContinueAction after the 0.5
 * second slide. The current level's thumbnail is downloaded on a worker thread, turned into a
 * texture on the render thread, and cached by URL.
 */
package game.map;

import app.assets.GameConfig;
import app.assets.PocongGame;
import app.core.BaseScreen;
import app.core.Scheduler;
import app.core.UiUtils;
import app.ui.dialog.BagIcon;
import app.event.ActionListener;
import item.GiftBox;
import game.level.Inventory;
import app.shop.IapShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MapScreen extends BaseScreen
{
	/**
	 * Scheduled callback that notifies the listener with id 2 and the chosen node's level id; it
	 * is queued 0.5 seconds after the slide-out starts, matching that animation's length.
	 */
	private class ContinueAction implements Scheduler.Callback
	{
		private final LevelNode node;
		
		ContinueAction(LevelNode node)
		{
			this.node = node;
		}
		
		public void run()
		{
			notifyListenerWith(2, node.levelId);
		}
		
	}
	/**
	 * Runs on its own thread, so it only fetches and decodes bytes; the GL texture is created
	 * later by ImageTextureTask on the render thread, which owns the GL context.
	 */
	private static class ImageDownloader  implements Runnable
	{
		private ThumbnailBox thumbnail;
		private String url;
		public ImageDownloader(ThumbnailBox thumbnail, String url)
		{
			this.thumbnail = thumbnail;
			this.url = url;
		}
		/**
		 * Returns how many bytes landed in buffer. Any exception while opening, connecting or
		 * reading returns 0, so bytes already read are thrown away and the caller sees the same
		 * result as an empty body.
		 */
		private int downloadBytes(byte[] buffer, String urlString)
   	 	{
    		int pos = 0;
			InputStream input = null;
        	try
        	{
            	HttpURLConnection connection = (HttpURLConnection) (new URL(urlString).openConnection());
            	connection.setDoInput(true);
            	connection.setDoOutput(false);
     			connection.setUseCaches(true);
            	connection.connect();

            	input = connection.getInputStream();
            	for(;;)
            	{
                    // Each read asks only for the space left after pos, so the data fills the
                    // buffer front to back; a 150000-byte image ends with pos 150000 once read
                    // returns -1.
                    int read = input.read(buffer, pos, buffer.length - pos);
                    // A full buffer reads 0 bytes, which ends the download as the stream's end does.
                    if (read <= 0)
                    	break;
                    pos += read;
            	}
        	}
        	catch (Exception e)
        	{
            	return 0;
        	}
        	finally
        	{
            	StreamUtils.closeQuietly(input);
        	}
        	return pos;
    	}
		
		/**
		 * The buffer holds 200*1024 = 204800 bytes, which is the most one download can return.
		 */
		public void run()
		{
			byte[] buffer = new byte[200*1024];
     			
    		int len = downloadBytes(buffer, url);
        	// On failure nothing is posted, so the thumbnail box stays invisible, because only
        	// layoutImage makes it visible.
        	if (len == 0) return;
        	
            Pixmap tmp = new Pixmap(buffer, 0, len);

            // The decoded size is kept so the texture region later covers only the real image and
            // not the padding added below.
            int w0 = tmp.getWidth();
            int h0 = tmp.getHeight();
            // copy into a power-of-two sized pixmap for the texture
            int w = MathUtils.nextPowerOfTwo(tmp.getWidth());
            int h = MathUtils.nextPowerOfTwo(tmp.getHeight());
            // For a 100x60 image w becomes 128 and h becomes 64, and the new pixmap keeps the
            // decoded pixmap's format.
            Pixmap tex = new Pixmap(w, h, tmp.getFormat());
            
            // Drawing at the origin places the image in the top-left corner, which is where the
            // region 0,0,width,height in ImageTextureTask reads from.
            tex.drawPixmap(tmp, 0, 0, 0, 0, tmp.getWidth(), tmp.getHeight());
            tmp.dispose();
            // The padded pixmap passes to the render thread, which also disposes it after upload.
            Gdx.app.postRunnable(new ImageTextureTask(this, tex, w0, h0));
		}
		
	}
	/**
	 * Runs on the render thread through postRunnable, so creating the Texture here has a GL
	 * context.
	 */
	private static class ImageTextureTask implements Runnable
	{
		private ImageDownloader downloader;
		private Pixmap pixmap;
		private int width;
		private int height;
		
		public ImageTextureTask(ImageDownloader downloader, Pixmap pixmap, int width, int height)
		{
			this.downloader = downloader;
			this.pixmap = pixmap;
			this.width = width;
			this.height = height;
		}
		
		public void run()
		{
			// The region is width x height of the original image, so the power-of-two padding
			// never shows.
			downloader.thumbnail.image = new Image(new TextureRegion(new Texture(pixmap), 0,0,width,height));
			pixmap.dispose();
			downloader.thumbnail.layoutImage();
			// The cache stores the Image actor itself and not the texture, so a later ThumbnailBox
			// for the same URL reuses this actor without a new download.
			ThumbnailBox.imageCache.put(downloader.url, downloader.thumbnail.image);
		}
	}
	/**
	 * Always built as a boss node, so addLevelNumber skips it, but it swaps in bridge artwork for
	 * every state, highlight included.
	 */
	private static class BridgeNode extends LevelNode
	{
		public BridgeNode(int level) {
			super(level, true);
		}
		@Override
		protected void setIconPaths()
		{
			super.setIconPaths();
			
			highlightPath =  "out/bridge_icon_hilite";
			iconPath =  "out/bridge_icon";
			lockedPath =  "out/bridge_icon_locked";
			touchedPath =  "out/bridge_icon_touched";
		}
	}
	/**
	 * Stacks four images: icon and lockedIcon are swapped by setLocked, touchedIcon shows while a
	 * press lasts, and hilite pulses once showHilite is called. The node's size is taken from
	 * icon, and the other images are placed relative to it.
	 */
	public static class LevelNode extends Group
	{
		public int levelId;
		
		private String worldName;
		private String levelLabel;
		/**
		 * Filled only by buildMap, for unlocked nodes other than the best-progress node; it stays
		 * 0 otherwise.
		 */
		int score = 0;
		int worldIndex;
		
		private Image hilite;
		private boolean fadeUp;		
		private boolean bossLevel;
		private Image icon;
		private Image lockedIcon;
		private Image touchedIcon;
		protected String iconPath;
		protected String lockedPath;
		protected String touchedPath;
		protected String highlightPath;
		
		public String getLevelLabel()
		{
			return levelLabel;
		}
		/**
		 * levelId and bossLevel are assigned before setIconPaths runs, so subclass overrides can
		 * read them; fields declared in subclasses are still unset at that point. The image paths
		 * must exist before the createImage calls that use them.
		 */
		public LevelNode(int levelId, boolean bossLevel)
		{
			this.levelId = levelId;
			this.bossLevel = bossLevel;
			
		    setIconPaths();
		    setTransform(false);
		    
			hilite = PocongGame.createImage(highlightPath);
			icon = PocongGame.createImage(iconPath);
			lockedIcon = PocongGame.createImage(lockedPath);
			touchedIcon = PocongGame.createImage(touchedPath);
			
			addActor(icon);
			addActor(lockedIcon);
			addActor(touchedIcon);
			addActor(hilite);
			// hilite starts hidden and fully transparent; act animates it only after showHilite
			// makes it visible.
			hilite.setColor(1,1,1,0);
			hilite.setVisible(false);
			touchedIcon.setVisible(false);
			setSize(icon.getWidth(), icon.getHeight());
			hilite.setX((getWidth() - hilite.getWidth()) / 2);
			hilite.setY((getHeight() - hilite.getHeight()) / 2);
			
			// Every node starts locked and untouchable; buildMap unlocks the ones that progress
			// allows.
			setLocked(true);
			
			// events from children are reported with the node itself as target
			addCaptureListener(new EventListener(){
				@Override
				public boolean handle(Event event)
				{
					event.setTarget(LevelNode.this);
					return true;
				}
			});
			// touchedIcon shows from press to release; scrollMap also calls reset on every node
			// when a drag passes its threshold, which hides it early.
			addListener(new ClickListener(){
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
				{
					touchedIcon.setVisible(true);
					return super.touchDown(event, x, y, pointer, button);
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button)
				{
					reset();
					super.touchUp(event, x, y, pointer, button);
				}
			});
			
			setTitles();
		}
		/**
		 * Ids 1001 to 1009 start with the boss label, and only 1001 to 1007 set a world; 1006
		 * clears the label to null. Ids 1 to 60 use ten levels per world: id 20 gives worldIndex 1
		 * and "Level 10", id 21 gives worldIndex 2 and "Level 1". Ids outside every branch keep
		 * "Level : BOSS" with no world name.
		 */
		private void setTitles()
		{
			levelLabel = "Level : BOSS";
			if(levelId > 1000 && levelId < 1010)
			{
				if (levelId == 1001)
        		{
        			worldIndex = 0;
        			worldName = PocongGame.localizer.getString(7);
        		}
        		else if(levelId == 1002)
    			{
        			worldIndex = 1;
    				worldName = PocongGame.localizer.getString(8);
    			}
    			else if(levelId == 1003)
    			{
    				worldIndex = 2;
    				worldName = PocongGame.localizer.getString(17);
    			}
    			else if(levelId == 1004)
    			{
    				worldIndex = 3;
    				worldName = PocongGame.localizer.getString(21);
    			}
    			else if(levelId == 1005)
    			{
    				worldIndex = 4;
    				worldName = PocongGame.localizer.getString(23);
    			}
    			else if(levelId == 1006)
    			{
    				worldIndex = 5;
    				worldName = PocongGame.localizer.getString(36);
    				levelLabel = null;
    			}
    			else if(levelId == 1007)
    			{
    				worldIndex = 6;
    				worldName = PocongGame.localizer.getString(38);
    			}
			}
			else if(levelId <= 60)
			{
				worldIndex = (levelId - 1) / 10;
				int lvl = levelId % 10;
				levelLabel = "Level " + (lvl == 0 ? 10 : lvl);
				
				if (worldIndex == 0)
    			{
        			worldName = PocongGame.localizer.getString(7);
    			}
    			else if(worldIndex == 1)
    			{
    				worldName = PocongGame.localizer.getString(8);
    			}
    			else if(worldIndex == 2)
    			{
    				worldName = PocongGame.localizer.getString(17);
    			}
    			else if(worldIndex == 3)
    			{
    				worldName = PocongGame.localizer.getString(21);
    			}
    			else if(worldIndex == 4)
    			{
    				worldName = PocongGame.localizer.getString(23);
    			}
    			else if(worldIndex == 5)
    			{
    				worldName = PocongGame.localizer.getString(25);
    			}
			}
			else if(levelId >= 61 && levelId <= 63)
			{
				worldName = PocongGame.localizer.getString(35);
				int lvl = levelId - 60;
				worldIndex = 6;
				levelLabel = "Level " + lvl;
			}
			else if(levelId == 64)
			{
				worldIndex = 6;
				worldName = PocongGame.localizer.getString(38);
				levelLabel = "Level 1";
			}
			else if(levelId == 71)
			{
				worldIndex = 6;
				worldName = PocongGame.localizer.getString(38);
				levelLabel = "Level 2";
			}
			else if(levelId == 72)
			{
				worldIndex = 6;
				worldName = PocongGame.localizer.getString(38);
				levelLabel = "Level 3";
			}
		}
		/**
		 * Triangle wave between 0 and 0.6 at 1 alpha per second, so one full pulse takes 1.2
		 * seconds. fadeUp starts false, so the first frame drops below 0, clamps to 0 and turns
		 * upward.
		 */
		@Override
		public void act(float delta)
		{
			super.act(delta);
			
			float alpha = hilite.getColor().a;
			if(hilite.isVisible())
			{

				if(fadeUp)
				{
					alpha += delta * 1f;
					if(alpha > 0.6f)
					{
						fadeUp = false;
						alpha = 0.6f;
					}	
				}
				else
				{
					alpha -= delta * 1f;
					if(alpha < 0f)
					{
						fadeUp = true;
						alpha = 0;
					}	
				}
				hilite.setColor(1,1,1, alpha);
			}
		}
		public int getScore()
		{
			return score;
		}
		public int getWorldIndex()
		{
			return worldIndex;
		}
		public String getWorldName()
		{
			return worldName;
		}
		
		/**
		 * Only makes the highlight visible; the fading itself happens in act.
		 */
		public void showHilite()
		{
			hilite.setVisible(true);
		}
		/**
		 * A locked node is untouchable, so no listener on it, including the shared level click
		 * listener, receives its clicks.
		 */
		public void setLocked(boolean lock)
		{
			if (lock)
			{
				setTouchable(Touchable.disabled);
				icon.setVisible(false);
				lockedIcon.setVisible(true);
			}
			else
			{
				setTouchable(Touchable.enabled);
				icon.setVisible(true);
				lockedIcon.setVisible(false);
			}
		}
		/**
		 * Base paths; subclasses call this first and then replace the paths they need, so any path
		 * they leave alone keeps the default.
		 */
		protected void setIconPaths()
		{
			highlightPath =  "out/icon_hilite";
			if(bossLevel)
			{	
				iconPath =  "out/icon_boss";
				lockedPath =  "out/icon_boss_locked";
				touchedPath =  "out/icon_boss_touched";
			}
			else
			{
				iconPath = "out/icon";
				lockedPath = "out/icon_locked";
				touchedPath =  "out/icon_touched";
			}
		}
		public void setScore(int n)
		{
			score = n;
		}
		/**
		 * Boss nodes get no number. Ids up to 60 show id mod 10 with 0 shown as 10; 61 to 63 show
		 * 1 to 3; 64, 71 and 72 show 4, 5 and 6, drawn 12 pixels below center.
		 */
		public void addLevelNumber()
		{
			if (bossLevel)
				return;
			
			int ft = 0;
			int nt = levelId;
			if (nt <= 60)
			{
				nt = levelId % 10;
				if(nt == 0) nt = 10;
			}
			else if(nt >= 61 && nt <= 63)
			{
				nt = levelId - 60;
			}
			else if(nt == 64)
			{
				ft = -12;
				nt = 4;
			}
			else if(nt == 71)
			{
				ft = -12;
				nt = 5;
			}
			else if(nt == 72)
			{
				ft = -12;
				nt = 6;
			}
			
			Label label = UiUtils.createLabel(nt + "", PocongGame.font30, new Color(0xFEFBD6FF));
			addActor(label);
			label.setX((getWidth() - label.getWidth()) / 2);
			label.setY((getHeight() - label.getHeight()) / 2 + ft);
		}
		public void reset()
		{
			touchedIcon.setVisible(false);
		}
	}
	/**
	 * For its level, a saved state of 1 suppresses the normal highlight; forceReveal goes around
	 * that check.
	 */
	private static class HqNode extends LevelNode
	{
		public HqNode(int levelId) {
			super(levelId, false);
		}
		@Override
		public void showHilite()
		{
			if (PocongGame.saveData.getLevelState(levelId) == 1) return;
			
			super.showHilite();
		}
		@Override
		protected void setIconPaths()
		{
			super.setIconPaths();
			
			iconPath =  "out/hq_icon";
			lockedPath =  "out/hq_icon_locked";
			touchedPath =  "out/hq_icon_touched";
		}
		public void forceReveal()
		{
			super.showHilite();
		}
	}
	/**
	 * group holds the level id of the hq node it surrounds, and levelId here is the corner slot, 1
	 * to 4. For a stage not yet cleared, most slots show an item picture only while the saved
	 * count of their item is 0; slot 1 of group 63 always shows its scaled picture.
	 */
	private static class RewardNode extends LevelNode
	{
		private int group;
		public RewardNode(int group, int levelId)
		{
			super(levelId, false);
			this.group = group;
			if (!PocongGame.saveData.isStageCleared(group, levelId))
			{
				if (group == 61)
				{
					if (levelId == 1)
					{
						if (PocongGame.saveData.getItemCount(9) == 0) addItemImage("gem1");
					}
					else if (levelId == 2)
					{
						if (PocongGame.saveData.getItemCount(13) == 0) addItemImage("key1");
					}
					else if (levelId == 3)
					{
						if (PocongGame.saveData.getItemCount(12) == 0) addItemImage("dynamite");
					}
					else if (levelId == 4)
					{
						if (PocongGame.saveData.getItemCount(14) == 0) addItemImage("key2");
					}
				}
				else if (group == 62)
				{
					if (levelId == 1)
					{
						if (PocongGame.saveData.getItemCount(17) == 0) addItemImage("mask");
					}
					else if (levelId == 2)
					{
						if (PocongGame.saveData.getItemCount(16) == 0) addItemImage("cat_doll");
					}
					else if (levelId == 3)
					{
						if (PocongGame.saveData.getItemCount(10) == 0) addItemImage("gem2");
					}
					else if (levelId == 4)
					{
						if (PocongGame.saveData.getItemCount(18) == 0) addItemImage("mask");
					}
				}
				else if (group == 63)
				{
					if (levelId == 1)
					{
						Image image = PocongGame.createImage("knirmala_head");
						// Shrunk to 70 percent before addImage centers it, because centering uses
						// the image's current size.
						image.setSize(image.getWidth() * 0.7f, 	image.getHeight() * 0.7f);
						addImage(image);
					}
					if (levelId == 2)
					{
						if (PocongGame.saveData.getItemCount(11) == 0) addItemImage("gem3");
					}	
					if (levelId == 4)
					{
						if (PocongGame.saveData.getItemCount(15) == 0) addItemImage("key3");
					}
				}
			}
		}
		/**
		 * Centers an image that has already been sized on the node.
		 */
		private void addImage(Image image)
		{
			addActor(image);
			image.setX((getWidth() - image.getWidth()) / 2);
			image.setY((getHeight() - image.getHeight()) / 2);
		}
		/**
		 * Creates the named image at its natural size and centers it on the node.
		 */
		private void addItemImage(String name)
		{
			Image image = PocongGame.createImage(name);
			addActor(image);
			image.setX((getWidth() - image.getWidth()) / 2);
			image.setY((getHeight() - image.getHeight()) / 2);
		}
	}
	/**
	 * gold becomes bossLevel, so a gold trap is numbered like a boss (not at all) and starts from
	 * the boss icon paths.
	 */
	private static class TrapNode extends LevelNode
	{
		public TrapNode(int levelId, boolean gold)
		{
			super(levelId, gold);
		}
		@Override
		protected void setIconPaths()
		{
			super.setIconPaths();
			// Each special id gets a full set of four paths. Id 1007 keeps the default highlight
			// that super assigned.
			if (levelId == 64)
			{
				highlightPath =  "out/icon_spike_hilite";
				iconPath =  "out/icon_spike";
				lockedPath =  "out/icon_spike_locked";
				touchedPath =  "out/icon_spike_touched";	
			}
			else if (levelId == 71)
			{
				highlightPath =  "out/icon_gate_hilite";
				iconPath =  "out/icon_gate";
				lockedPath =  "out/icon_gate_locked";
				touchedPath =  "out/icon_gate_touched";	
			}
			else if (levelId == 72)
			{
				highlightPath =  "out/icon_mini_hilite";
				iconPath =  "out/icon_mini";
				lockedPath =  "out/icon_mini_locked";
				touchedPath =  "out/icon_mini_touched";	
			}
			else if (levelId == 1007)
			{
				iconPath =  "out/icon_last";
				lockedPath =  "out/icon_last_locked";
				touchedPath =  "out/icon_last_touched";	
			}
		}
	}
    /**
     * Stays invisible until an image is laid out in it. A cache hit lays out at once; a miss
     * starts a download thread, and ImageTextureTask lays out later.
     */
    public static class ThumbnailBox extends Group
    {
    	/**
    	 * Static, so entries outlive any one screen; clearCache is the only shown way to empty it.
    	 */
    	final static Map imageCache = new HashMap();
    	Image image;
    	public ThumbnailBox(String url)
    	{
    		setTransform(false);
    		setTouchable(Touchable.disabled);
    		Image back = PocongGame.createImage("out/pp_box");
    		addActor(back);
    		setSize(back.getWidth(), back.getHeight());
    		setVisible(false);
    		
    		// A failed download is never stored, so every new box for that URL tries again.
    		if (imageCache.get(url) == null)
    		{
    			loadRemote(url);
    		}
    		else
    		{
    			image = (Image)imageCache.get(url);
    			layoutImage();
    		}
    	}
    	public static void clearCache()
    	{
    		imageCache.clear();
    	}
    	private void loadRemote(String url)
    	{
    		new Thread(new ImageDownloader(this, url)).start();
    	}
		/**
		 * Scales the image to 54 pixels wide while keeping its aspect, so 108x80 becomes 54x40. A
		 * reused cached image is already 54 wide, so its scale works out to 1. The image is
		 * centered horizontally with its top 5 pixels below the box's top.
		 */
		final void layoutImage() 
		{
			float w0 = image.getWidth();
			float scale = 54f / w0;
			image.setSize(image.getWidth() * scale, image.getHeight() * scale);
			addActor(image);
			image.setX((getWidth() - image.getWidth()) / 2);
			image.setY(getHeight() - image.getHeight() - 5);
			setVisible(true);
		}

    }
	
	 /**
	  * Animates the map over 0.5 seconds to a y equal to the stage height, which puts its bottom
	  * edge at the stage's top edge.
	  */
	 final void slideMapDown() 
	{
		mapGroup.addAction(Actions.moveTo(mapGroup.getX(), getStageHeight(), 0.5f, Interpolation.fade));
	}
	/**
	 * Boss ids above 1000 depend only on world progress: 1003 needs world at least 3. Other nodes
	 * beyond the best level stay locked. Ids above 70 up to the best level are open. Everything
	 * else needs world progress at least its world index: node 25 with world 2 is open
	 * (getWorldIndex(25) is 2), with world 1 it is not.
	 */
	private boolean isLevelUnlocked(int node, int level, int world)
	{
		if (node > 1000)
			return world >= node - 1000;
		else if (node > level)
			return false;
		else if(node > 70)
			return true;
		else 
			return world >= getWorldIndex(node);
	}
	private Inventory inventory;
    private int totalScore;
    private Group mapGroup;
    /**
     * Static, so the scroll position survives a rebuilt screen. buildScreen treats a positive
     * value, such as the starting 1, as having no saved position and centers on the current level.
     */
    private static float scrollX = 1;
    private Image hilite;
    private Image iapPath;
    private Image iapDisabled;
	private ImageButton iapButton;
	private ImageButton backButton;
	private Array levelNodes;
	/**
	 * Set by the front-stage drag listener and compared in scrollMap to tell a drag from a tap.
	 */
	private float touchStartX, touchLastX;
	/**
	 * Cleared while the level popup is open so a new drag cannot start behind it.
	 */
	private boolean allowInput = true;
    private Actor modalBlocker;
    private int rewardGroup, selectedLevelId;
    LevelPopup levelPopup;
    /**
     * Holds touchPassThrough from before the popup opened; closeLevelPopup restores it.
     */
    private boolean savedInputState;
    private float idleTimer;
    /**
     * Set on every touch down and cleared once a drag passes 64 pixels; every map button checks
     * it, so lifting a finger after a drag does not count as a click.
     */
    private boolean inputEnabled = true;
    private Image mascotImage;
    private boolean hilitePulsing;
    private Image giftHilite;
    private boolean hiliteFadeUp;
    private boolean giftFadeUp;
    private LevelNode currentLevel;
	/**
	 * modalBlocker is a full-stage actor, created once and reused. It is added beneath the
	 * inventory, and closeInventory detaches both.
	 */
	private void openInventory()
	{
		if (modalBlocker == null)
		{
			modalBlocker = new Actor();
			modalBlocker.setSize(getStageWidth(), getStageHeight());
		}
		addMainActor(modalBlocker);
		addFrontActor(inventory);
		center(inventory);
		inventory.loadItems();
		
		PocongGame.soundPlayer.play("button.ogg");
	}
	/**
	 * Saves touchPassThrough and turns it off, blocks drags and map touches, then shows the popup.
	 * For action 0 the popup closes and input comes back. For action 1 the map slides away, the
	 * popup is removed, and ContinueAction fires after the 0.5 second slide.
	 */
	private void openLevelPopup(final LevelNode node)
	{
		savedInputState = touchPassThrough;
		touchPassThrough = false;
		allowInput = false;
		addFrontActor(levelPopup = new LevelPopup(getStageWidth(), getStageHeight(), node));
		center(levelPopup);
		mapGroup.setTouchable(Touchable.disabled);
		
		PocongGame.soundPlayer.play("button.ogg");
		
		levelPopup.addListener(new ActionListener(){
			@Override
			protected void onAction(int id, Actor actor)
			{
				// Disabled first so a second tap cannot raise another action while the popup is
				// closing.
				levelPopup.setTouchable(Touchable.disabled);
				if (id == 0) closeLevelPopup();
				else if (id == 1)
				{
					slideMapDown();
					// Guards against an action arriving after the popup has already been removed
					// and the field cleared.
					if (levelPopup != null)
					{
						removeActor(levelPopup);
						scheduleTask(0.5f, new ContinueAction(node));
						levelPopup = null;
					}
				}
			}
		});
	}
	/**
	 * Finds the resting y by centering vertically and moving 20 pixels up, then starts the map a
	 * full height below the stage and swings it up to that y over 0.5 seconds.
	 */
	private void slideMapIn()
	{
		addMainActor(mapGroup);
		centerVertically(mapGroup);
		mapGroup.moveBy(0, 20);
		float endY = mapGroup.getY();
		mapGroup.setY(-mapGroup.getHeight());
		mapGroup.addAction(Actions.moveTo(mapGroup.getX(), endY, 0.5f, Interpolation.swingOut));
	}

	/**
	 * A null url adds no box. The box is centered over the node, with its bottom 30 pixels below
	 * the node's top.
	 */
	private void addLevelTooltip(LevelNode level, String url)
	{
		if (url == null)
			return;
		
		ThumbnailBox g = new ThumbnailBox(url);
		
		mapGroup.addActor(g);
		g.setX(level.getX() + (level.getWidth() - g.getWidth()) / 2);
		g.setY(level.getTop() - 30);
	}
	/**
	 * Separators sit at y 13 on the main layer, outside the scrolling map.
	 */
	private void addSeparator(float x)
	{
		Image image = PocongGame.createImage("out/separator");
		image.setX(x);
		image.setY(13);
		addMainActor(image);
	}
	/**
	 * A zero value adds nothing. Otherwise the value is drawn as "N%" 5 pixels from the disc's
	 * right edge, and the badge is placed 30 and 10 pixels from the button and tilted -30 degrees.
	 */
	private void addShopBadge(ImageButton button, int value)
	{
		if (value == 0) return;
		
		Group g = new Group();
		g.setTouchable(Touchable.disabled);
		Image image = PocongGame.createImage("out/disc_label");
		g.addActor(image);
		g.setSize(image.getWidth(), image.getHeight());
		Label label = UiUtils.createLabel(value + "%", PocongGame.font20, new Color(0xFFFFFFFF));
		g.addActor(label);
		label.setX(g.getWidth() - label.getWidth() - 5);
		label.setY(8);
		
		mapGroup.addActor(g);
		g.setX(button.getX() + 30);
		g.setY(button.getY() + 10);
		g.setRotation(-30);
	}
	/**
	 * Runs only when the hq is the saved current level and that level's state is 1. It draws two
	 * crossed lines through the hq's center and puts reward slots 1 to 4 at the corners, top left
	 * (-110, +140), top right (+140, +140), bottom right (+140, -110) and bottom left (-110,
	 * -110), each unlocked, highlighted and wired to the reward listener.
	 */
	private void addHqDecorations(HqNode hq)
	{
		int n = PocongGame.saveData.getCurrentLevel();
		if(hq.levelId == n)
		{
			int progress = PocongGame.saveData.getLevelState(n);
			if (progress != 1) 
			{
				return;
			}
			
			Image line = PocongGame.createImage("out/map_line");
			line.setOrigin(line.getWidth() / 2, line.getHeight() / 2);
			mapGroup.addActor(line);
			line.setPosition(hq.getX() + hq.getWidth() / 2 - line.getWidth() / 2, hq.getY() + hq.getHeight() / 2);
			line.setRotation(45);
			
			line = PocongGame.createImage("out/map_line");
			line.setOrigin(line.getWidth() / 2, line.getHeight() / 2);
			mapGroup.addActor(line);
			line.setPosition(hq.getX() + hq.getWidth() / 2 - line.getWidth() / 2, hq.getY() + hq.getHeight() / 2);
			line.setRotation(-45);
			
			
			RewardNode topLeft = new RewardNode(n, 1);
			mapGroup.addActor(topLeft);
			topLeft.setPosition(hq.getX() - 110, hq.getY() + 140);
			topLeft.setLocked(false);
			topLeft.showHilite();
			topLeft.addListener(rewardClickListener);
			
			RewardNode topRight = new RewardNode(n, 2);
			mapGroup.addActor(topRight);
			topRight.setPosition(hq.getX() + 140, hq.getY() + 140);
			topRight.setLocked(false);
			topRight.showHilite();
			topRight.addListener(rewardClickListener);
			
			RewardNode bottomRight = new RewardNode(n, 3);
			mapGroup.addActor(bottomRight);
			bottomRight.setPosition(hq.getX() + 140, hq.getY() - 110);
			bottomRight.setLocked(false);
			bottomRight.showHilite();
			bottomRight.addListener(rewardClickListener);
			
			RewardNode bottomLeft = new RewardNode(n, 4);
			mapGroup.addActor(bottomLeft);
			bottomLeft.setPosition(hq.getX() - 110, hq.getY() - 110);
			bottomLeft.setLocked(false);
			bottomLeft.showHilite();
			bottomLeft.addListener(rewardClickListener);
			
		}
	}
	/**
	 * Shows again whichever shop actors were created, including ones buildMap hid because the
	 * product list was empty; with the shop disabled it does nothing.
	 */
	public void restoreSpecialIcons()
	{
		if(GameConfig.iapShopEnabled)
		{
			if(iapPath != null) iapPath.setVisible(true);
			if(iapDisabled != null) iapDisabled.setVisible(true);
			if(iapButton != null) iapButton.setVisible(true);
		}
	}
	/**
	 * The banner is stage width minus 100 wide, starting at x 90 and 50 pixels below the top,
	 * fades in over 0.5 seconds, and clips its content to an area inset 5 pixels on each side.
	 */
	private void showTitleBanner()
	{
		float w = getStageWidth() - 10 - 90;
		TitleBanner banner = new TitleBanner(PocongGame.newsItems, w);
		addFrontActor(banner);
		banner.setX(90);
		banner.setY(getStageHeight() - 50);
		banner.getColor().a = 0;
		banner.addAction(Actions.fadeIn(0.5f));
		banner.setViewArea(new Rectangle(banner.getX() + 5, banner.getY(), banner.getWidth() - 10, banner.getHeight()));
	}
	private void buildMap()
	{
		// Transform is off, so children draw directly at their offsets inside the map.
		mapGroup = new Group();
		mapGroup.setTransform(false);
		
		Image paper1 = PocongGame.createImage("out/paper1");
		mapGroup.addActor(paper1);
		paper1.setX(20);
		if(GameConfig.iapShopEnabled)
		{
			iapPath = PocongGame.createImage("iap_path");
			mapGroup.addActor(iapPath);
			iapPath.setPosition(paper1.getX() + 634, paper1.getY() + 239);
			if(IapShop.skus.size == 0)
				iapPath.setVisible(false);
		}
		Image paper2 = PocongGame.createImage("out/paper2");
		mapGroup.addActor(paper2);
		// Each paper overlaps the previous one by 4 pixels; the map's width is the last paper's
		// right edge plus 40, and its height is that of the first paper.
		paper2.setX(paper1.getRight() - 4);
		Image paper3 = PocongGame.createImage("out/paper3");
		mapGroup.addActor(paper3);
		paper3.setX(paper2.getRight() - 4);
		mapGroup.setSize(paper3.getRight() + 40, paper1.getHeight());
		
		// The world titles sit at fixed x positions along the bottom of the map.
		Label world1 = UiUtils.createLabel(PocongGame.localizer.getString(7), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world1);
		world1.setPosition(30, 10);
		
		Label world2 = UiUtils.createLabel(PocongGame.localizer.getString(8), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world2);
		world2.setPosition(570, 10);
		
		Label world3 = UiUtils.createLabel(PocongGame.localizer.getString(17), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world3);
		world3.setPosition(1160, 10);
		
		Label world4 = UiUtils.createLabel(PocongGame.localizer.getString(21), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world4);
		world4.setPosition(1650, 10);
		
		Label world5 = UiUtils.createLabel(PocongGame.localizer.getString(23), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world5);
		world5.setPosition(2210, 10);
		
		Label world6 = UiUtils.createLabel(PocongGame.localizer.getString(25), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world6);
		world6.setPosition(2660, 10);
		
		Label world7 = UiUtils.createLabel(PocongGame.localizer.getString(35), PocongGame.font50, new Color(0x676232FF));
		mapGroup.addActor(world7);
		world7.setPosition(3260, 10);
		
		// id, x, y, type for every node on the map
		int nodes[] = {
				 1, 46,  242, 0,
				 2, 41,  122, 0,
				 3, 116, 50,  0,
				 4, 182, 129, 0,
				 5, 215, 269, 0,
				 6, 332, 237, 0,
				 7, 307, 107, 0,
				 8, 366, 27,  0,
				 9, 450, 89,  0,
				10, 445, 200, 0,
				1001, 485, 286, 1,
				
				
				11, 660, 281, 0,
				12, 786, 280, 0,
				13, 915, 296, 0,
				14, 1003, 239,0,
				15, 880, 198, 0,
				16, 725, 159, 0,
				17, 612, 105, 0,
				18, 680, 55, 0,
				19, 805, 58, 0,
				20, 905, 42, 0,
				1002, 1015, 21, 1,
				
				
				21, 1159, 90, 0,
				22, 1259, 82, 0,
				23, 1383, 30, 0,
				24, 1512, 34, 0,
				25, 1484, 137, 0,
				26, 1359, 151, 0,
				27, 1218, 182, 0,
				28, 1122, 233, 0,
				29, 1272, 269, 0,
				30, 1415, 267, 0,
				1003, 1579, 286, 1,
				
				
				
				31, 1649, 194, 0,
				32, 1625, 97, 0,
				33, 1725, 69, 0,
				34, 1746, 162, 0,
				35, 1788, 247,0,
				36, 1900, 284, 0,
				37, 2018, 248, 0,
				38, 1951, 160, 0,
				39, 1861, 94, 0,
				40, 1954, 52, 0,
				1004, 2052, 18, 1,
				
				
				
				41, 2448, 28, 0,
				42, 2533, 84, 0,
				43, 2575, 172, 0,
				44, 2563, 271, 0,
				45, 2432, 289, 0,
				46, 2304, 283, 0,
				47, 2173, 233, 0,
				48, 2187, 114, 0,
				49, 2312, 78, 0,
				50, 2470, 175, 0,
				1005, 2313, 183, 1,
				
				
				
				
				51, 2694, 282, 0,
				52, 2799, 261, 0,
				53, 2745, 173, 0,
				54, 2709, 78, 0,
				55, 2812, 50, 0,
				56, 2863, 149, 0,
				57, 2915, 254, 0,
				58, 3020, 271, 0,
				59, 3071, 199, 0,
				60, 3007, 115, 0,
				1006, 3140, 107, 1,
				
				
				61, 3310, 153, 2,
				62, 3474, 153, 2,
				63, 3638, 153, 2,
				
				64, 3842, 153, 3,
				
				71, 3980, 30, 4,
				72, 4120, 140, 5,
				
				1007, 3980, 237, 6,
				
				
		};
		// Reset because it is summed again from node scores below on each build.
		totalScore = 0;
		int bestLevelId = PocongGame.saveData.getPrg();
		int bestWorldIndex = PocongGame.saveData.getBossProgress();
		
		
		// The table has no node 65; saved progress of 65 is moved to 71, the next node after 64,
		// and written back to the save.
		if (bestLevelId == 65)
		{
			PocongGame.saveData.updatePrg(71);
			bestLevelId = 71;
		}
		levelNodes = new Array();
		// Walks the table four ints at a time: for i = 2, it is 4, so id, x, y and type come from
		// indexes 4 to 7.
		for (int i = 1; i <= nodes.length / 4; i++)
		{
			int it = (i-1) * 4;
			int id = nodes[it+0];
			// Table x values are relative to the first paper, which sits at x 20, so node 1 lands
			// at x 66.
			int x = (int)(nodes[it+1] + paper1.getX());
			int y = nodes[it+2];
			int type = nodes[it+3];
			// Type 0 is a plain node, 1 a boss, 2 an hq, 3 to 5 traps, and 6 a trap that also
			// counts as a boss. Id 1006 becomes a BridgeNode even though its type is 1.
			boolean bossFlag = type == 1;
			boolean hqFlag = type == 2;
			boolean trapFlag = type == 3;
			boolean trap2Flag = type == 4;
			boolean trap3Flag = type == 5;
			boolean gate2Flag = type == 6;
			if(gate2Flag) bossFlag = true;
			LevelNode node;
			if (hqFlag)
			{
				HqNode hq = new HqNode(id);
				node = hq;
				// The position is set this early because addHqDecorations reads the hq's position
				// to place the reward nodes around it.
				node.setPosition(x, y);
				if (id == 64)
				{
					if(PocongGame.saveData.getCurrentLevel() == id)
					{
						hq.forceReveal();
					}
				}
				else
				{
					addHqDecorations(hq);
				}
			}
			else if(trapFlag)
			{
				node = new TrapNode(id, false);
			}
			else if(trap2Flag)
			{
				node = new TrapNode(id, false);
			}
			else if(trap3Flag)
			{
				node = new TrapNode(id, false);
			}
			else if(gate2Flag)
			{
				node = new TrapNode(id, true);
			}
			else if(id == 1006)
			{
				node = new BridgeNode(id);
			}
			else
			{
				node = new LevelNode(id, bossFlag);
			}
			levelNodes.add(node);
			node.setPosition(x, y);
			mapGroup.addActor(node);
			
			// The paid version unlocks and numbers every node, whatever the saved progress.
			if (GameConfig.paidVersion)
			{
				node.setLocked(false);
				node.addLevelNumber();
			}
			if (isLevelUnlocked(id, bestLevelId, bestWorldIndex))
			{
				node.setLocked(false);
				// The paid version has already added the number above.
				if (!GameConfig.paidVersion) node.addLevelNumber();
				// The best-level node gets the pulsing highlight and its score is not counted in
				// totalScore. Every other unlocked node adds its score.
				if (id == bestLevelId)
				{
					node.showHilite();
					currentLevel = node;
				}
				else
				{
					int score = PocongGame.saveData.getLevelScore(id);
					node.setScore(score);
					totalScore += score;
				}
			}
			 
			// Every table id is at most 1007, so each node gets the shared level click listener;
			// locked nodes never deliver clicks to it.
			if(node.levelId <= 2000)
				node.addListener(levelClickListener);
		}
		{
			// When no unlocked node matches the best level, the boss of the world that level
			// belongs to may be waiting. For best level 11 with boss progress 0, node 11 is locked
			// because getWorldIndex(11) is 1, and boss 1001 is unlocked and highlighted because 1
			// > 0.
			if(currentLevel != null)
			{
		        addLevelTooltip(currentLevel, PocongGame.getThumbnailUrl());
			}
			if(currentLevel == null)
			{
				int worldIndex = getWorldIndex(bestLevelId);
				if(worldIndex > bestWorldIndex)
				{
					for(Object o: levelNodes)
					{
						LevelNode node = (LevelNode)o;
						if(node.levelId == (worldIndex + 1000))
						{
							node.setLocked(false);
							node.showHilite();
							break;
						}
					}
				}
			}
		}
		// The shop buttons open at progress 4, 10 and 15, and the in-app shop at 12; before that a
		// disabled picture sits in the same spot. Each click notifies id 5 with the shop number,
		// or id 8 for the in-app shop.
		if(PocongGame.saveData.getPrg() >= 4 || GameConfig.paidVersion)
		{
			ImageButton shop1;
			shop1 = PocongGame.createImageButton("out/shop1_btn");
			shop1.setPosition(220, 15);
	
		    shop1.addListener(new ClickListener()
			{
		    	@Override
				public void clicked(InputEvent event, float x, float y) 
				{
					if (inputEnabled)
					{
						notifyListenerWith(5, 1);
						PocongGame.soundPlayer.play("button.ogg");
					}
				}
			});
			mapGroup.addActor(shop1);
			addShopBadge(shop1, GameConfig.itemShopDiscount);
		}
		else
		{
			Image disabled = PocongGame.createImage("out/shop1_disable");
			disabled.setPosition(220, 15);
			mapGroup.addActor(disabled);
		}
		
		if(PocongGame.saveData.getPrg() >= 10 || GameConfig.paidVersion)
		{
			ImageButton shop2;
			shop2 = PocongGame.createImageButton("out/shop2_btn");
			mapGroup.addActor(shop2);
			shop2.setPosition(462, 10);
			
			shop2.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y) 
				{
					if (inputEnabled)
					{
						notifyListenerWith(5, 2);
						PocongGame.soundPlayer.play("button.ogg");
					}
				}
			});
		
			addShopBadge(shop2, GameConfig.upgradeShopDiscount);
		}
		else
		{
			Image disabled = PocongGame.createImage("out/shop2_disable");
			disabled.setPosition(462, 10);
			mapGroup.addActor(disabled);
		}
		
		if(PocongGame.saveData.getPrg() >= 15 || GameConfig.paidVersion)
		{
			ImageButton shop3;
			shop3 = PocongGame.createImageButton("out/shop1_btn");
			mapGroup.addActor(shop3);
			shop3.setPosition(1000, 140);
			
			shop3.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y) 
				{
					if (inputEnabled)
					{
						notifyListenerWith(5, 3);
						PocongGame.soundPlayer.play("button.ogg");
					}
				}
			});
		
			addShopBadge(shop3, GameConfig.extendedShopDiscount);
		}
		else
		{
			Image disabled = PocongGame.createImage("out/shop1_disable");
			disabled.setPosition(1000, 140);
			mapGroup.addActor(disabled);
		}	
		if(GameConfig.iapShopEnabled)
		{
			if(PocongGame.saveData.getPrg() >= 12 || GameConfig.paidVersion)
			{
				iapButton = PocongGame.createImageButton("out/shop_iap_btn");
				mapGroup.addActor(iapButton);
				iapButton.setPosition(618, 190);
				iapButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) 
					{
						if (inputEnabled)
						{
							notifyListenerWith(8, 0);
							PocongGame.soundPlayer.play("button.ogg");
						}
					}
				});
				// Hidden when there are no products to sell; restoreSpecialIcons can show it
				// again.
				if(IapShop.skus.size == 0)
					iapButton.setVisible(false);
			}
			else
			{
				iapDisabled = PocongGame.createImage("out/shop1_disable");
				iapDisabled.setPosition(618, 190);
				mapGroup.addActor(iapDisabled);
				if(IapShop.skus.size == 0)
					iapDisabled.setVisible(false);
			}
		}
		
		
		// The bottom bar is on the main layer and does not scroll. Items run left to right from
		// the score label; the buttons on the right are laid out leftward from the bag with
		// 40-pixel gaps and a separator 20 pixels left of each.
		Label label = UiUtils.createLabel("Total Score : " + totalScore, PocongGame.font30, new Color(0xFEFBD6FF));
		addMainActor(label);
		label.setX(15);
		label.setY(20);
		addSeparator(label.getRight() + 20);
		
		Image coinIcon = PocongGame.createImage("coin_icon");
		addMainActor(coinIcon);
		coinIcon.setPosition(label.getRight() + 40, 15);
		Label coinLabel = UiUtils.createLabel(" : " + PocongGame.saveData.getCoins(), PocongGame.font30, new Color(0xFEFBD6FF));
		addMainActor(coinLabel);
		coinLabel.setX(coinIcon.getRight());
		coinLabel.setY(label.getY());
		
		BagIcon bag = new BagIcon();
		// Transform is switched on so that the 0.8 scale takes effect when the bag is drawn.
		bag.setTransform(true);
		bag.setScale(0.8f);
		addMainActor(bag);
		bag.setPosition(getStageWidth() - bag.getWidth() - 13, 15);
		bag.setCounter(PocongGame.saveData.getInventoryItems().length);
		bag.addListener(new ClickListener(){
			@Override
			public void clicked (InputEvent e, float ex, float ey) 
			{
				openInventory();
		    }	
		});
		// The inventory is created once here and added or removed by openInventory and
		// closeInventory; its action 1 closes it.
		inventory = new Inventory(bag, getStageWidth(), getStageHeight());
		inventory.addListener(new ActionListener() {
			@Override
			protected void onAction(int id, Actor actor) 
			{
				if (id == 1)
				{
					closeInventory();
				}
			}
		});
		inventory.lock();
		
		addSeparator(bag.getX() - 20);
		
		ImageButton rankButton = null;
		if (GameConfig.moreGamesEnabled)
		{
			rankButton = PocongGame.createImageButton("out/rank_btn");
			addMainActor(rankButton);
			rankButton.setX(bag.getX() - rankButton.getWidth() - 40);
			rankButton.setY(15);
			
			rankButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y) {
					notifyListener(3);
					PocongGame.soundPlayer.play("button.ogg");
				}
			});
			
			addSeparator(rankButton.getX() - 20);
		}
		
		// Added before the gift button so the glow draws beneath it.
		addMainActor(giftHilite = PocongGame.createImage("out/gift_hilite"));
		
		ImageButton giftButton = PocongGame.createImageButton("out/gift_btn");
		addMainActor(giftButton);
		
		if(rankButton != null)
			giftButton.setX(rankButton.getX() - giftButton.getWidth() - 40);
		else
			giftButton.setX(bag.getX() - giftButton.getWidth() - 40);
		
		giftButton.setY(15);
		giftButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				notifyListener(6);
				PocongGame.soundPlayer.play("button.ogg");
			}
		});
		
		giftHilite.setX(giftButton.getX() + (giftButton.getWidth() - giftHilite.getWidth()) / 2);
		giftHilite.setY(giftButton.getY() - 15);
		
		if(PocongGame.saveData.getPrg() > 1 || GameConfig.paidVersion)
		{
			addSeparator(giftButton.getX() - 20);
			
			ImageButton btn = PocongGame.createImageButton("out/paper_btn");
			addMainActor(btn);
			btn.setY(15);
			btn.setX(giftButton.getX() - btn.getWidth() - 40);
			
			btn.addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event, float x, float y) 
				{
					notifyListener(7);
					PocongGame.soundPlayer.play("button.ogg");
				}
			});
		}
		
		// With no gifts, the glow is detached and set to null, which stops its pulse in onUpdate;
		// it is also dropped while progress is below 3.
		int counter = GiftBox.getGiftCount();
		if (counter > 0)
		{
		    Image badge = PocongGame.createImage("bag_counter_bg");
		    Label badgeLabel = UiUtils.createLabel("" + counter, PocongGame.font40, new Color(0xA6A6A6FF));
		    badge.setTouchable(Touchable.disabled);
		    badgeLabel.setTouchable(Touchable.disabled);
		    addMainActor(badge);
		    badge.setPosition(giftButton.getX() + 10, giftButton.getY() - 12);
		    addMainActor(badgeLabel);
		    badgeLabel.setX(badge.getX() + (badge.getWidth() - badgeLabel.getWidth()) / 2);
		    badgeLabel.setY(badge.getY() + (badge.getHeight() - badgeLabel.getHeight()) / 2);
		}
		else
		{
			detachActor(giftHilite);
			giftHilite = null;
		}
		
		if(PocongGame.saveData.getPrg() < 3)
		{
			if(giftHilite != null)
			{
				detachActor(giftHilite);
				giftHilite = null;
			}
		}
		
	}
	/**
	 * Clamps only in the direction of movement, keeping x between stage width minus map width and
	 * 0. With an 800-wide stage and a 4300-wide map, x stays between -3500 and 0.
	 */
	private void scrollMap(float dx)
	{
		mapGroup.moveBy(dx, 0);
		if (dx > 0 && mapGroup.getX() > 0)
		{
			mapGroup.setX(0);
		}
		if (dx < 0 && mapGroup.getX() < -mapGroup.getWidth() + getStageWidth())
		{
			mapGroup.setX(getStageWidth() - mapGroup.getWidth());
		}
		scrollX = mapGroup.getX();
		// a real drag cancels pending node clicks
		float d = touchStartX - touchLastX;
		if(d > 64 || d < -64)
		{
			for(Object o: levelNodes)
			{
				((LevelNode)o).reset();
			}
			inputEnabled = false;
		}
	}
	/**
	 * Ten levels per world: 10 gives 0, 11 and 20 give 1, 21 gives 2, 60 gives 5, 64 gives 6, 71
	 * gives 7.
	 */
	private int getWorldIndex(int levelId) 
	{
        if (levelId > 10)
        {
            return (int)Math.ceil(levelId / 10f) - 1;
        }
        else
        {
            return 0;
        }
    }
	/**
	 * One instance is shared by every table node; the capture listener on each node makes the
	 * event target the node itself, so the cast holds.
	 */
	private ClickListener levelClickListener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) 
		{
			if (inputEnabled)
			{
				LevelNode node = (LevelNode)event.getTarget();
				openLevelPopup(node);
				
			}
		}
	};
	/**
	 * Records the clicked node's hq group and slot, slides the map away, and notifies id 2001
	 * after the 0.5 second slide; getRewardType and getLevelId read the two values back.
	 */
	private ClickListener rewardClickListener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) 
		{
			if (inputEnabled)
			{
				RewardNode node = (RewardNode)event.getTarget();
				mapGroup.setTouchable(Touchable.disabled);
				slideMapDown();
				
				PocongGame.soundPlayer.play("button.ogg");
				
				rewardGroup = node.group;
				selectedLevelId = node.levelId;
				
				scheduleTask(0.5f, new Scheduler.Callback()
				{
					public void run() 
					{
						notifyListener(2001);
					}
				});
			}
		}
	};
	private ClickListener finalClickListener = new ClickListener(){
		@Override
		public void clicked(InputEvent event, float x, float y) 
		{
			if (inputEnabled)
			{
				System.out.println("final");
			}
		}
	};
	
	/**
	 * Undoes openInventory by removing both the inventory and the blocker beneath it.
	 */
	private void closeInventory()
	{
		removeActor(inventory);
		detachActor(modalBlocker);
		PocongGame.soundPlayer.play("button.ogg");
	}
	/**
	 * Undoes each change made by openLevelPopup, so the two must stay paired, and clears the field
	 * that keyDown checks.
	 */
	final void closeLevelPopup()
	{
		removeActor(levelPopup);
		mapGroup.setTouchable(Touchable.enabled);
		touchPassThrough = savedInputState;
		allowInput = true;
		levelPopup = null;
		
		PocongGame.soundPlayer.play("button.ogg");
	}
	@Override
	protected void buildScreen() 
    {
		addBackgroundActor(PocongGame.getBackground(), true, false, 10);
        buildMap();
        
        // Restores the last scroll position before deciding whether the map needs to be centered.
        mapGroup.setX(scrollX);
        
        // first visit: center the map on the current level
        if (scrollX > 0)
        {
        	int activeLevel = PocongGame.saveData.getCurrentLevel();
        	for(Object o: levelNodes)
        	{
        		LevelNode node = (LevelNode)o;
        		// A saved current level of 73 centers the map on node 1007.
        		if(activeLevel == 73)
        		{
        			if(node.levelId == 1007)
        			{
        				// Shifts the map so the node's center meets the stage's center: for an
        				// 800-wide stage and a 60-wide node at x 1000, dx is 400 - 1000 - 30 =
        				// -630.
        				scrollMap(getStageWidth() / 2 - node.getX() - node.getWidth() / 2);
        				break;
        			}
        		}
        		if(node.levelId == activeLevel)
        		{
		        	scrollMap(getStageWidth() / 2 - node.getX() - node.getWidth() / 2);
		        	break;
        		}
        	}
        }
		mascotImage = PocongGame.createImage("out/pocong_big");
		
        // A map narrower than the stage is just centered and gets no drag handling.
        if (mapGroup.getWidth() < getStageWidth())
        {
        	centerHorizontally(mapGroup);
        }
        else
        {
        	touchPassThrough = true;
        	frontStage.getRoot().setTouchable(Touchable.enabled);
        	frontStage.addListener(new ClickListener()
        	{
        		private float dragX;
        		private boolean dragging;
        		
        		@Override
    			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
    			{
    				// Dragging starts only with the inventory closed and no level popup open.
    				// Every press still re-enables clicks.
    				if (!inventory.hasParent() && allowInput)
    				{
	    				dragging = true;
    					dragX = x;
    					touchStartX = x;
    				}
    				inputEnabled = true;
    				return super.touchDown(event, x, y, pointer, button);
    			}
        		@Override
    			public void touchDragged(InputEvent event, float x, float y, int pointer)
    			{
    				if (dragging)
    				{	
    					touchLastX = x;
    					float dx = x - dragX; 
    					scrollMap(dx);
    					dragX = x;
    				}
					super.touchDragged(event, x, y, pointer);
    			}
        		@Override
    			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
    			{
    				dragging = false;
    				super.touchUp(event, x, y, pointer, button);
    			}
        	});
        }
        
        // MathUtils.random with int bounds picks a whole number from 10 to 25, both included.
        idleTimer = MathUtils.random(10, 25);
        
		addFrontActor(backButton = PocongGame.createImageButton("out/back_btn"));
		backButton.setX(20);
		backButton.setY(getStageHeight() -  backButton.getHeight() - 10);
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				notifyListener(1);
				PocongGame.soundPlayer.play("button.ogg");
			}
		});
        
        // The banner is scheduled only when news items exist, and appears 1 second after the
        // screen is built.
        if (PocongGame.newsItems != null)
        {
        		scheduleTask(1f, new Scheduler.Callback()
        		{
        			public void run() 
        			{
        				showTitleBanner();
        			}
        		});
        }
        
    }
	
	@Override
    protected void onUpdate(float delta) 
    {
		super.onUpdate(delta);
		if(idleTimer > 0) idleTimer -= delta;
		// Both glows pulse between 0 and 1. The gift glow moves at 5 alpha per second each way, so
		// one pulse takes 0.4 seconds; the other rises at 5 and falls at 1, so it takes 1.2
		// seconds.
		if(hilitePulsing)
		{
			float alpha = hilite.getColor().a;
			if(hiliteFadeUp)
			{
				alpha += delta * 5f;
				if(alpha > 1f)
				{
					hiliteFadeUp = false;
					alpha = 1f;
				}
			}
			else
			{
				alpha -= delta;
				if(alpha < 0f)
				{
					hiliteFadeUp = true;
					alpha = 0f;
				}
			}
			hilite.getColor().a = alpha;
		}
		if(giftHilite != null)
		{
			float alpha = giftHilite.getColor().a;
			if(giftFadeUp)
			{
				alpha += delta * 5f;
				if(alpha > 1f)
				{
					giftFadeUp = false;
					alpha = 1f;
				}
			}
			else
			{
				alpha -= delta * 5f;
				if(alpha < 0f)
				{
					giftFadeUp = true;
					alpha = 0f;
				}
			}
			giftHilite.getColor().a = alpha;
		}
    }
	@Override
    public boolean keyDown (int keycode) {
    	 // Back and Escape close the innermost layer first: the inventory, then the level popup,
    	 // otherwise the screen notifies 1.
    	 if (keycode == Keys.BACK || keycode == Keys.ESCAPE) 
    	 {
    		 if (inventory.getParent() != null)
    		 {
    			 closeInventory();
    		 }
    		 else 
    		 {
    			 if (levelPopup != null) closeLevelPopup();
    			 else
    			 {
    				 notifyListener(1);
                     PocongGame.soundPlayer.play("button.ogg");
    			 }
    		 }
    		 return true;
    	 }
    	 return super.keyDown(keycode);
    }
	@Override
	public void show()
	{
		slideMapIn();
	}

	/**
	 * Returns the slot, 1 to 4, of the reward node clicked last, not the id of a map level.
	 */
	public int getLevelId() 
	{
		return selectedLevelId;
	}
	public int getRewardType() {
		return rewardGroup;
	}
	public int getTotalScore() 
	{
		return totalScore;
	}
}
