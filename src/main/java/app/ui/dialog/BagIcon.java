/*
 * Bag button whose image depends on the saved bag level, with a numeric badge in the lower-left
 * corner. The badge is hidden for a count of zero and otherwise shows the number centered on its
 * background. A touch dims the bag image to half alpha until release.
 */
package app.ui.dialog;

import app.assets.PocongGame;
import app.core.UiUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BagIcon extends Group {
  private final Image bagIcon;
  private Image counterBackground;
  private Label counterLabel;

  public BagIcon() {
    // Drawn without its own transform matrix, so children use plain offsets and the group ignores
    // any rotation or scale set on it.
    setTransform(false);

    // Bag level 1 uses "bag1"; any other level uses "bag".
    if(PocongGame.saveData.getBagLevel() == 1) {
      bagIcon = PocongGame.createImage("bag1");
    } else {
      bagIcon = PocongGame.createImage("bag");
    }
    addActor(bagIcon);
    // The group is sized to the bag image, so the badge at (24, -15) can reach past the bottom
    // edge.
    setSize(bagIcon.getWidth(), bagIcon.getHeight());

    counterBackground = PocongGame.createImage("bag_counter_bg");
    counterLabel = UiUtils.createLabel("", PocongGame.font40, new Color(0xA6A6A6FF));

    addActor(counterBackground);
    counterBackground.setPosition(24, -15);

    addActor(counterLabel);

    // Starts with the badge hidden until a non-zero count is set.
    setCounter(0);

    addListener(new ClickListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Press feedback only; the ClickListener superclass still does the click tracking.
        bagIcon.setColor(1, 1, 1, 0.5f);
        return super.touchDown(event, x, y, pointer, button);
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        bagIcon.setColor(1, 1, 1, 1);
        super.touchUp(event, x, y, pointer, button);
      }
    });
  }

  public void setCounter(int count) {
    // Only zero hides the badge; negative counts are shown like positive ones.
    if(count == 0) {
      counterBackground.setVisible(false);
      counterLabel.setVisible(false);
    } else {
      counterLabel.setText("" + count);
      // The label is packed to its new text before centering: a 40-wide background at x 24 and a
      // 20-wide label give x = 24 + (40 - 20) / 2 = 34.
      counterLabel.pack();
      counterLabel.setX(counterBackground.getX() + (counterBackground.getWidth() - counterLabel.getWidth()) / 2);
      counterLabel.setY(counterBackground.getY() + (counterBackground.getHeight() - counterLabel.getHeight()) / 2);

      counterBackground.setVisible(true);
      counterLabel.setVisible(true);
    }
  }
}
