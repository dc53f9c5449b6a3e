/*
 * Builds a fixed 450 by 370 framed panel from a nine-patch background and puts a close button
 * centred 20 units in from its top-right corner; clicking the button fires a GameEvent with id 1
 * up from this group for an ancestor listener to handle.
 */
package app.shop;

import app.assets.PocongGame;

import app.event.GameEvent;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PopupFrame extends Group {
   public PopupFrame() {
      NinePatch patch = new NinePatch(PocongGame.findRegion("out/ivt_bg"), 47, 47, 47, 47);
      Image bg = new Image(patch);
      bg.setSize(450.0F, 370.0F);
      this.setSize(bg.getWidth(), bg.getHeight());
      this.addActor(bg);
      bg.setX((this.getWidth() - bg.getWidth()) / 2.0F);
      // childrenOnly lets touches reach the background and button but never hit the group itself.
      this.setTouchable(Touchable.childrenOnly);
      this.setTransform(false);
      Actor closeButton = PocongGame.createImageButton("out/ivt_close_btn");
      this.addActor(closeButton);
      closeButton.setX(bg.getRight() - closeButton.getWidth() / 2.0F - 20.0F);
      closeButton.setY(bg.getTop() - closeButton.getHeight() / 2.0F - 20.0F);
      closeButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            PopupFrame.this.fire(new GameEvent(1));
         }
      });
   }
}
