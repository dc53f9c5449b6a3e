/*
 * Wraps an AssetManager so that at most one texture path is loaded at a time. load returns early
 * if the path is already held. Otherwise it unloads every held path, loads the new one
 * synchronously with finishLoading and records it. createImage fetches a loaded texture, sets
 * linear filtering on it and wraps it in an Image, so the path must have gone through load first.
 */
package app.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class TextureCache {
	private Array loadedPaths = new Array();
	private AssetManager assets = new AssetManager();
	
	public TextureCache() {
	}
	
	public Image createImage(String path) {
		Texture texture = assets.get(path);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return new Image(texture);
	}
	
	public void load(String path) {
		for (Iterator iter = loadedPaths.iterator(); iter.hasNext(); ) {
			String loadedPath = (String) iter.next();
			if (loadedPath.equals(path)) {
				return;
			}
		}
		unloadAll();
		assets.load(path, Texture.class);
		assets.finishLoading();
		loadedPaths.add(path);
	}
	
	public void unloadAll() {
		for (Iterator iter = loadedPaths.iterator(); iter.hasNext(); ) {
			String loadedPath = (String) iter.next();
			assets.unload(loadedPath);
		}
		loadedPaths.clear();
	}
}
